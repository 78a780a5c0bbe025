/*
 * Lets the logged-in user set a new password by proving ownership of their bound mobile number
 * with an SMS code. The tips text shows a masked copy of that number. Tapping the get-code view
 * sends a signed SMS request and starts its countdown once the request succeeds. Submitting checks
 * the code and password, sends a signed recover request, and on success marks the password as set
 * and returns to the account dialog. The countdown view is released when the dialog's view is
 * destroyed.
 */
package com.belnotra.sysdk.ui.user

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

class ModifyPwdByMobileDialog : BaseDialog() {

    /**
     * Starts false, so the password field begins hidden; each tap on the eye icon flips it.
     */
    var mPwdVisibility = false
    private val mIvMobileClear: ImageView by lazy { findView("mw_iv_mobile_clear") }
    private val mEtCode: EditText by lazy { findView("mw_et_code") }
    private val mTvGetCode: CountDownTimerTextView by lazy { findView("mw_tv_get_code") }
    private val mEtPwd: EditText by lazy { findView("mw_et_pwd") }

    override fun getLayoutName() = "mw_modify_pwd_by_mobile"

    override fun initData() {
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_ok") {
            recoverPwd()
        }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
        mTvGetCode.clickListener {
            getCode()
        }
        setClickListener("mw_tv_to_modify_pwd") {
            // Opens the modify-password dialog first, then closes this one.
            DialogUtils.showModifyPwdDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_iv_pwd_visible") {
            mPwdVisibility = !mPwdVisibility
            mEtPwd.changeVisible(mPwdVisibility)
            (it as ImageView).setImageResource(
                ResourceUtils.getDrawableId(
                    mActivity,
                    if (mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"
                )
            )
            // Puts the caret after the last character so typing continues at the end.
            mEtPwd.setSelection(mEtPwd.length())
        }
    }

    override fun initView() {
        // Keeps the first 3 characters and everything from index 7 on, so "13812345678" becomes
        // "138****5678".
        findView<TextView>("mw_tv_mobile_tips").text = StringBuilder().append("请先验证已绑定的手机号，并设置新密码\n")
            .append(UserHelper.userInfo?.mobile?.substring(0, 3)).append("****")
            .append(UserHelper.userInfo?.mobile?.substring(7, UserHelper.userInfo?.mobile!!.length))
            .toString()
    }

    /**
     * 获取短信验证码
     */
    private fun getCode() {
        // The client key is appended with no separator before MD5 hashing. Type 4 here must match
        // the 4 passed to sendSms.
        val sign = "appid=${SdkConstants.APP_ID}&mobile=${UserHelper.userInfo?.mobile}&type=4${SdkConstants.CLIENT_KEY}"

        request(RetrofitClient.api.sendSms(UserHelper.userInfo?.mobile ?: "", 4, MD5Util.md5(sign))) {
            ToastUtils.showToast(this.mActivity, "短信验证码已发送到您的手机，请注意查收")
            // Runs only in the success block, so a failed request leaves the button usable.
            mTvGetCode.startCountDown()
        }
    }

    /**
     * 找回密码
     */
    private fun recoverPwd() {
        val code = mEtCode.text.toString().trim()
        if (code.isEmpty()) {
            showToast("请输入短信验证码")
            return
        }
        val newPwd = mEtPwd.text.toString().trim()
        // An empty code stops the flow before the password is checked.
        if (!newPwd.checkPwdLegal(mActivity)) {
            return
        }

        // The field order differs from the SMS signature: mobile, code, password, appid, then key.
        val sign =
            "mobile=${UserHelper.userInfo?.mobile}&code=$code&password=$newPwd&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"

        request(
            RetrofitClient.api.recoverPwd(
                UserHelper.userInfo?.mobile ?: "",
                code,
                newPwd, MD5Util.md5(sign)
            ),
            codeSuccessBlock = {
                showToast("密码找回成功")
                Constant.HAS_SET_PWD = true
                onBackPressed()
            }
        )
    }

    override fun onBackPressed() {
        // Both back and a successful reset go through here, so the account dialog is always shown
        // again.
        DialogUtils.showAccountDialog(mActivity)
        super.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mTvGetCode.release()
    }
}
