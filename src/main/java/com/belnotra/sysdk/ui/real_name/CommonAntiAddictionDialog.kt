/*
 * Generic anti-addiction dialog built through newInstance, which stores the title, the message and
 * a rich-text flag in the fragment arguments that initView reads back. The confirm view runs an
 * optional caller callback, and a second view opens the rules dialog.
 */
package com.belnotra.sysdk.ui.real_name

import android.os.Bundle
import android.text.Html
import android.widget.TextView

import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils

/**
 * 通用的防沉迷弹框
 * */
class CommonAntiAddictionDialog : BaseDialog(){
    /**
     * Set only through setConfirmListener; when present it replaces the default dismiss, so the
     * callback decides whether the dialog closes.
     */
    private var mConfirmListener : ((TextView,CommonAntiAddictionDialog) -> Unit)? = null

    override val styleName: String = "mw_style_dialog_custom"

    override fun getLayoutName(): String {
        return "mw_custom_anti_addiction"
    }

    override fun initView() {
        findView<TextView>("mw_tv_title").text = arguments?.getString("key_title")

        findView<TextView>("mw_tv_content").text =
                if(arguments != null && arguments!!.getBoolean("key_show_rich",true)){
                    Html.fromHtml(arguments?.getString("key_msg"))
                }else{
                    arguments?.getString("key_msg")
                }
    }

    override fun initData() {
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") { view ->
            mConfirmListener?.let {
                it(view as TextView,this)
            } ?: dismissAllowingStateLoss()
        }
        // 查看防沉迷规则
        setClickListener("mw_tv_to_anti_addiction_notice"){
            // This dialog is not dismissed here.
            DialogUtils.showAntiAddictionNoticeDialog(mActivity)
        }
    }

    fun setConfirmListener(confirmListener: (TextView, CommonAntiAddictionDialog) -> Unit){
        this.mConfirmListener = confirmListener
    }

    companion object {
        @JvmStatic
        fun newInstance(title:String,msg:String,showRich:Boolean): CommonAntiAddictionDialog{
            val bundle = Bundle()
            bundle.putString("key_msg",msg)
            bundle.putString("key_title",title)
            bundle.putBoolean("key_show_rich",showRich)

            return CommonAntiAddictionDialog().apply {
                arguments = bundle
            }
        }
    }
}
