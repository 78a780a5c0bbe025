/*
 * Shows the user agreement or the privacy policy in a dialog, chosen by the "type" integer that
 * newInstance stores in the arguments bundle. initData fetches the matching text through
 * RetrofitClient and renders it as HTML, and initListener sets the matching title and wires the
 * back icon.
 */
package com.belnotra.sysdk.ui.login

import android.os.Bundle
import android.text.Html
import android.widget.TextView

import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.ScreenUtils

/**
 *@Description: 用户协议，隐私政策弹窗
 */
internal class UserAgreementDialog : BaseDialog() {

    override val styleName: String = "mw_style_dialog_custom"
    override fun getLayoutName(): String = "mw_rich_text"
    /**
     * Falls back to TYPE_USER_AGREEMENT only when no arguments bundle is set.
     */
    private val mType: Int by lazy{ arguments?.getInt("type") ?: TYPE_USER_AGREEMENT}

    override fun initData() {
        // Any mType other than TYPE_USER_AGREEMENT, including TYPE_PRIVACY_POLICY, loads the
        // privacy policy.
        request(if (mType == TYPE_USER_AGREEMENT)
            RetrofitClient.api.getUserAgreement() else RetrofitClient.api.getPrivacyPolicy()
        ) {
            this.findView<TextView>("mw_tv_content").text = Html.fromHtml(it)
        }
    }

    override fun initListener() {
        findView<TextView>("mw_tv_title").text =
            if (mType == TYPE_USER_AGREEMENT) "用户协议" else "隐私政策"
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
    }

    override fun initView() {
    }

    override fun getDialogHeight(): Int {
        // Height is fixed at 300dp, converted to pixels for the current activity.
        return ScreenUtils.dp2px(mActivity, 300F)
    }

    companion object {

        const val TYPE_USER_AGREEMENT = 1

        const val TYPE_PRIVACY_POLICY = 2

        /**
         * type 传TYPE_USER_AGREEMENT显示用户协议,传TYPE_PRIVACY_POLICY显示隐私政策
         */
        fun newInstance(type: Int) =
            UserAgreementDialog().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                }
            }
    }
}
