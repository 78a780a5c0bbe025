/*
 * Consent dialog that must be answered. It cannot be cancelled, declining exits the game, and
 * agreeing stores the consent flag and then calls the listener given to setOKClickListener.
 * initView builds the notice text with two clickable ranges that open UserAgreementDialog for the
 * agreement or the policy.
 */
package com.belnotra.sysdk.ui.login

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.PreferencesHelper
import com.belnotra.sysdk.utils.ScreenUtils

/**
 ** @Description 用户协议和隐私政策弹窗
 */
internal class UserPrivateAgreementDialog : BaseDialog() {


    override val styleName: String = "mw_style_dialog_custom"
    override fun getLayoutName(): String = "mw_privacy_agreement"

    /**
     * Returning false keeps the user from dismissing the dialog without pressing one of its two
     * buttons.
     */
    override fun getCancelAble(): Boolean {
        return false
    }

    override fun initData() {

    }

    override fun initListener() {
        setClickListener("mw_tv_cancel") {
            dismissAllowingStateLoss()
            AppUtils.exitGame()
        }
        setClickListener("mw_tv_confirm") {
            // The agreement is saved before the callback runs, so the choice is already recorded
            // when the callback is invoked.
            PreferencesHelper.setAgreePrivate(true)
            mOKClickListener?.invoke()
            dismissAllowingStateLoss()
        }
    }

    override fun initView() {
        val spannableStringBuilder: SpannableStringBuilder =
            SpannableStringBuilder().append("亲爱的用户:\n" +
                    "欢迎您使用本游戏，在使用本游戏前，请您充分阅读并理解《用户协议》、《隐私政策》各条款，了解我们对于个人信息的处理规则和权限申请的目的，特别提醒您注意前述协议中关于我们免除自身责任，限制您的权利的相关条款及争议解决方式，司法管辖等内容。" +
                    "本游戏仅存在运营方提供的用户系统SDK,且该SDK不集成任何第三方SDK,特此说明。\n" +
                    "如您已详细阅读并同意《用户协议》、《隐私政策》。请点击“我同意”并开始游戏。")
        // These are character indices into the text above. "亲爱的用户:\n" takes indices 0 to 6, so
        // 《用户协议》 covers 33 to 38 and 《隐私政策》 covers 40 to 45. With exclusive ends of 39 and 46,
        // each range holds the title and its brackets, so any change to the text must move these
        // numbers.
        val startUser = 33
        val endUser = 39
        val startPrivate = 40
        val endPrivate = 46
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                DialogUtils.showUserAgreementDialog(mActivity)
            }
        }, startUser, endUser, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                DialogUtils.showUserAgreementDialog(
                    mActivity,
                    UserAgreementDialog.TYPE_PRIVACY_POLICY
                )
            }
        }, startPrivate, endPrivate, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(Color.parseColor("#0279FF")),
            startUser,
            endUser,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(Color.parseColor("#0279FF")),
            startPrivate,
            endPrivate,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val tv = findView<TextView>("mw_tv_content")
        // Without LinkMovementMethod, the TextView would not pass touches to the ClickableSpans,
        // and the links would do nothing.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.text = spannableStringBuilder
    }

    /**
     * 点击“我同意”回调
     */
    fun setOKClickListener(l: () -> Unit) {
        this.mOKClickListener = l
    }

    private var mOKClickListener: (() -> Unit)? = null

    override fun getDialogWidth(): Int {
        // SCREEN_TYPE 1 gets a fixed 340dp width. Any other value gets 85% of the screen width, so
        // a 1080 px screen gives 918 px.
        return if (SdkConstants.SCREEN_TYPE == 1) {
            ScreenUtils.dp2px(mActivity, 340F)
        } else {
            (SdkConstants.getScreenWidth() * 0.85F).toInt()
        }
    }
}
