/*
 * Confirms the currently bound mobile before a new one is bound. It sends an SMS code of type
 * SMS_TYPE_UNBIND, then submits the entered code to unBindMobile. On success it opens
 * BindMobileDialog with FROM_CHANGE_BIND_MOBILE and closes itself; going back returns to the
 * account dialog.
 */
package com.belnotra.sysdk.ui.login

import android.widget.EditText
import android.widget.TextView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.user.BindMobileDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

/**
 *@Description:更换绑定手机号前验证原手机号
 */
class VerifyCodeDialog : BaseDialog() {

    /**
     * Read once from the logged-in user. When no user or mobile is stored it is empty, and the
     * requests then send an empty mobile.
     */
    private val mMobile: String by lazy { UserHelper.userInfo?.mobile ?: "" }
    private val mEtCode: EditText by lazy { findView("mw_et_code") }
    private val mTvGetCode: CountDownTimerTextView by lazy { findView("mw_tv_get_code") }

    override fun getLayoutName(): String = "mw_verify_code"

    /**
     * Masks the middle digits, so 13812345678 becomes 138 + **** + 5678. Numbers shorter than 7
     * characters are shown unmasked.
     */
    override fun initView() {
        (findView("mw_tv_mobile") as TextView).text =
            if (mMobile.length >= 7) "${mMobile.substring(0, 3)}****${mMobile.substring(7)}" else mMobile
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_btn_next") { verify() }
        mTvGetCode.clickListener { getCode() }
    }

    override fun initData() {
    }

    private fun getCode() {
        val type = Constant.SMS_TYPE_UNBIND
        val sign = "appid=${SdkConstants.APP_ID}&mobile=$mMobile&type=$type${SdkConstants.CLIENT_KEY}"
        request(RetrofitClient.api.sendSms(mMobile, type, MD5Util.md5(sign))) {
            ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
            // The countdown starts only after the send succeeds, so a failed send leaves the
            // countdown unstarted.
            mTvGetCode.startCountDown()
        }
    }

    private fun verify() {
        val code = mEtCode.text.toString().trim()
        if (code.isEmpty()) {
            showToast("请输入短信验证码")
            return
        }
        val sign = "uid=${UserHelper.userInfo?.uid}&mobile=$mMobile&appid=${SdkConstants.APP_ID}&code=$code${SdkConstants.CLIENT_KEY}"
        request(RetrofitClient.api.unBindMobile(mobile = mMobile, code = code, sign = MD5Util.md5(sign)), codeSuccessBlock = {
            DialogUtils.showBindMobileDialog(mActivity, BindMobileDialog.FROM_CHANGE_BIND_MOBILE)
            dismissAllowingStateLoss()
        })
    }

    /**
     * Opens the account dialog before closing this one, so back returns to the account dialog.
     */
    override fun onBackPressed() {
        DialogUtils.showAccountDialog(mActivity)
        super.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mTvGetCode.release()
    }
}
