/*
 * Resets a forgotten password by phone in two steps: getCode sends the mobile number to request an
 * SMS code, then recoverPwd submits the number, code and new password. Both requests add an MD5
 * signature built from the form fields plus SdkConstants.CLIENT_KEY. Leaving by back or after a
 * successful reset goes through onBackPressed, which reopens the login dialog.
 */
package com.belnotra.sysdk.ui.login

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.checkPhoneNumLegal
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

class ForgetPwdDialog : BaseDialog() {

    /**
     * Flipped on each tap of mw_iv_pwd_visible; it drives both changeVisible on the password field
     * and which eye icon is shown.
     */
    var mPwdVisibility = false

    /**
     * Each view is looked up by its resource name on first use, and lazy keeps that first result
     * for the life of this dialog object.
     */
    private val mEtMobile by lazy { findView("mw_et_mobile") as EditText }
    private val mEtCode by lazy { findView("mw_et_code") as EditText }
    private val mEtPwd by lazy { findView("mw_et_pwd") as EditText }
    internal val mIvMobileClear by lazy { findView("mw_iv_mobile_clear") as ImageView }
    private val mTvGetCode by lazy { findView("mw_tv_get_code") as CountDownTimerTextView }

    override fun getLayoutName(): String {
        return "mw_forget_pwd"
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_ok") {
            recoverPwd()
        }
        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity)
        }

        mEtMobile.addTextChangedListenerDsl {
            afterTextChanged {
                // The clear icon shows only while the mobile field has text; INVISIBLE keeps its
                // layout space, so the row does not shift.
                mIvMobileClear.visibility = if (it != null && it.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        }
        mIvMobileClear.setOnClickListener {
            mEtMobile.setText(null)
        }

        mTvGetCode.clickListener {
            getCode()
        }

        setClickListener("mw_iv_pwd_visible") {
            mPwdVisibility = !mPwdVisibility
            mEtPwd.changeVisible(mPwdVisibility)
            (it as ImageView).setImageResource(ResourceUtils.getDrawableId(mActivity, if (mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"))
            // Puts the cursor back at the end of the password after the toggle.
            mEtPwd.setSelection(mEtPwd.length())
        }
    }

    private fun getCode() {
        val mobile = mEtMobile.text.toString().trim()
        if (!mobile.checkPhoneNumLegal(mActivity))
            return
        // Fields are joined in the fixed order appid, mobile, type, and the client key is appended
        // with no separator; only the MD5 of this string is sent.
        val bodyStr = "appid=${SdkConstants.APP_ID}&mobile=$mobile&type=${Constant.SMS_TYPE_RECOVER_PWD}${SdkConstants.CLIENT_KEY}"
        RetrofitClient.api.sendSms(mobile, Constant.SMS_TYPE_RECOVER_PWD, MD5Util.md5(bodyStr)).request {
            ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
            // The countdown starts only inside the block passed to request, so a rejected number
            // never starts it.
            mTvGetCode.startCountDown()
        }
    }

    private fun recoverPwd() {
        val mobile = mEtMobile.text.toString().trim()
        if (!mobile.checkPhoneNumLegal(mActivity))
            return
        val code = mEtCode.text.toString().trim()
        if (code.isEmpty()) {
            showToast("请输入短信验证码")
            return
        }
        val pwd = mEtPwd.text.toString().trim()
        if (pwd.isEmpty()) {
            showToast("请输入密码")
            return
        }
        // This uses a different field order from getCode (mobile, code, password, appid), and the
        // trimmed password is part of the hashed string.
        val bodyStr = "mobile=$mobile&code=$code&password=$pwd&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
        RetrofitClient.api.recoverPwd(mobile, code, pwd, MD5Util.md5(bodyStr)).request(successNoData = {
            showToast("密码找回成功")
            onBackPressed()
        })
    }

    override fun initData() {
    }

    override fun initView() {
    }

    override fun onBackPressed() {
        // 返回键--显示登录界面
        DialogUtils.showLoginDialog(mActivity)
        super.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the countdown view's timer once the view is destroyed.
        mTvGetCode.release()
    }
}
