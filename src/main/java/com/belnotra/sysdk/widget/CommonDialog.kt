/*
 * Builds a two-button message dialog on BaseDialog whose title, HTML body, confirm label and
 * cancel visibility come from the arguments Bundle that newInstance fills. initView reads that
 * Bundle and wires the buttons: cancel only dismisses, while confirm runs an optional lambda and
 * then an optional OnConfirmListener. The dialog closes itself on confirm only when no lambda is
 * set, so a caller that passes a lambda must dismiss it. Whether the dialog can be cancelled also
 * comes from the arguments, and its width depends on the screen type.
 */
package com.belnotra.sysdk.widget

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ui.base.BaseDialog

class CommonDialog: BaseDialog() {

    private var mConfirmListener: ((TextView, CommonDialog)->Unit)? = null
    private var mConfirmClickListener:OnConfirmListener? = null

    interface OnConfirmListener {
        fun confirmClick(view: TextView, dialog: CommonDialog)
    }

    fun setConfirmListener(onConfirmListener: OnConfirmListener) {
        mConfirmClickListener = onConfirmListener
    }

    override val styleName = "mw_style_dialog_custom"

    override fun getLayoutName(): String = "mw_custom_dialog"

    override fun initView() {
        // A Bundle without the key gives false and hides cancel, but a null Bundle gives null,
        // which is not false, so cancel stays visible.
        findView<TextView>("mw_tv_cancel").visibility = if (arguments?.getBoolean("key_cancel_Visible") != false) View.VISIBLE else View.GONE
        findView<TextView>("mw_tv_confirm").text = arguments?.getString("confirmText")
        findView<TextView>("mw_tv_title").text = arguments?.getString("key_title")
        findView<TextView>("mw_tv_content").text = Html.fromHtml(arguments?.getString("key_msg"))

        setClickListener("mw_tv_cancel"){
            dismissAllowingStateLoss()
        }

        setClickListener("mw_tv_confirm"){
            // A set lambda returns Unit, never null, so this branch runs only when no lambda
            // exists.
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

    fun setConfirmListener(confirmListener: ((TextView, CommonDialog)->Unit)){
        mConfirmListener = confirmListener
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String, msg: String, cancelVisible: Boolean = true, cancelAble: Boolean = true, confirmText: String = "确定"): CommonDialog {
            val dialog = CommonDialog()
            dialog.arguments = Bundle().apply {
                putString("key_msg", msg)
                putString("key_title", title)
                putBoolean("key_cancel_Visible", cancelVisible)
                putBoolean("key_cancelable", cancelAble)
                putString("confirmText", confirmText)
            }
            return dialog
        }
    }

    override fun getDialogWidth(): Int {
        // When SCREEN_TYPE is 1, width is 45% of screen height (1080 px gives 486); otherwise it
        // is 80% of screen width.
        return if (SdkConstants.SCREEN_TYPE == 1){
            (SdkConstants.getScreenHeight() * 0.45f).toInt()
        }else{
            (SdkConstants.getScreenWidth() * 0.8f).toInt()
        }
    }

    override fun getCancelAble(): Boolean {
        // Defaults to true only when arguments is null, because newInstance always stores the
        // flag.
        return (arguments?.getBoolean("key_cancelable") ?: true)
    }
}
