/*
 * Shows server-supplied HTML in a dialog whose single confirm button dismisses it. newInstance()
 * stores the content in the fragment arguments and initView() reads it back from them, so the text
 * survives fragment recreation.
 */
package com.belnotra.sysdk.ui.login

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.belnotra.sysdk.ui.base.BaseDialog

/**
 *@Description:自定义内容公告弹框
 */
class CustomNoticeDialog : BaseDialog() {

    override val styleName: String = "mw_style_dialog_custom"

    override fun getLayoutName(): String = "mw_custom_notice"

    override fun initView() {
        // Missing arguments or a missing content key fall back to an empty string, which gives an
        // empty body.
        findView<TextView>("mw_tv_content").text = Html.fromHtml(arguments?.getString(KEY_CONTENT) ?: "")
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") { dismissAllowingStateLoss() }
    }

    override fun initData() {
    }

    companion object {
        private const val KEY_CONTENT = "key_content"

        @JvmStatic
        fun newInstance(content: String): CustomNoticeDialog {
            return CustomNoticeDialog().apply {
                arguments = Bundle().apply { putString(KEY_CONTENT, content) }
            }
        }
    }
}
