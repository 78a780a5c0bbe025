/*
 * Shows a message dialog whose cancel button has a label and an optional callback chosen by the
 * caller, built from the arguments Bundle that newInstance fills. initView copies the texts from
 * that Bundle and wires both buttons. Cancel runs its lambda and then always dismisses. Confirm
 * runs its lambda and dismisses only when none is set. Back presses and outside taps can never
 * cancel the dialog, so its buttons are the only way to close it.
 */
package com.belnotra.sysdk.widget

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.ScreenUtils

class CommonDialog2: BaseDialog() {

    private var mConfirmListener: ((TextView, CommonDialog2)->Unit)? = null
    private var mCancelListener: ((TextView, CommonDialog2)->Unit)? = null
    private var mConfirmClickListener:OnConfirmListener? = null

    interface OnConfirmListener {
        fun confirmClick(view: TextView, dialog: CommonDialog2)
    }

    fun setCancelListener(cancelListener: ((TextView, CommonDialog2)->Unit)){
        mCancelListener = cancelListener
    }

    override val styleName = "mw_style_dialog_custom"

    override fun getLayoutName(): String = "mw_custom_dialog2"

    override fun initView() {
        findView<TextView>("mw_tv_cancel").text = arguments?.getString("key_cancel_text")
        findView<TextView>("mw_tv_confirm").text = arguments?.getString("confirmText")
        findView<TextView>("mw_tv_title").text = arguments?.getString("key_title")
        findView<TextView>("mw_tv_content").text = Html.fromHtml(arguments?.getString("key_msg"))

        setClickListener("mw_tv_cancel"){
            mCancelListener?.invoke(it as TextView, this)
            dismissAllowingStateLoss()
        }

        setClickListener("mw_tv_confirm"){
            // A set lambda returns Unit, not null, so the dialog stays open and its owner must
            // dismiss it.
            if (mConfirmListener?.invoke(it as TextView, this) == null){
                dismissAllowingStateLoss()
            }

            // 接口点击
            mConfirmClickListener?.confirmClick(it as TextView, this)
        }
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    fun setConfirmListener(confirmListener: ((TextView, CommonDialog2)->Unit)){
        mConfirmListener = confirmListener
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String, msg: String, cancelText: String, confirmText: String = "确定"): CommonDialog2 {
            val dialog = CommonDialog2()
            dialog.arguments = Bundle().apply {
                putString("key_msg", msg)
                putString("key_title", title)
                putString("key_cancel_text", cancelText)
                putString("confirmText", confirmText)
            }
            return dialog
        }
    }

    override fun getDialogWidth(): Int {
        return if (SdkConstants.SCREEN_TYPE == 1){
            // SCREEN_TYPE 1 uses a fixed 340 dp, converted to pixels for mActivity's density.
            // Other types take 85% of screen width, so 1080 px gives 918.
            ScreenUtils.dp2px(mActivity, 340f)
        }else{
            (SdkConstants.getScreenWidth() * 0.85f).toInt()
        }
    }

    override fun getCancelAble(): Boolean {
        return false
    }
}
