/*
 * Runs the phone-number login screen, which works by SMS code. getCode checks the number, sends a
 * signed SMS request and starts the resend countdown once it succeeds. login checks the number,
 * the code and the agreement checkbox in that order, then sends a signed login request. On success
 * it records the login and saves the user locally when storage permission is granted. It then
 * closes and opens either the set-password dialog or the success dialog. Views are looked up
 * lazily on first use, and going back reopens the main login dialog.
 */
package com.belnotra.sysdk.ui.login

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.checkPhoneNumLegal
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

class VerifyCodeLoginDialog : BaseDialog() {
    override fun getLayoutName(): String = "mw_verify_code_login"
    private val mEtMobile: EditText by lazy { findView("mw_et_mobile") }
    private val mEtCode: EditText by lazy { findView("mw_et_code") }
    /**
     * mTvGetCode and tvGetCode both look up the same view id, so the widget that is clicked is the
     * one whose countdown starts and is released.
     */
    private val mTvGetCode: CountDownTimerTextView by lazy { findView("mw_tv_get_code") }
    internal val mIvUsernameClear: ImageView by lazy { findView("mw_iv_username_clear") }
    private val tvGetCode: CountDownTimerTextView by lazy { findView("mw_tv_get_code") }
    private val mCheckbox: CheckBox by lazy { findView("mw_checkbox") }
    override fun initListener() {
        setClickListener("mw_tv_kf") { DialogUtils.showKfDialog(mActivity) }
        setClickListener("mw_iv_back") { onBackPressed() }
        findView<View>("mw_btn_login").clickListener { login() }
        setClickListener("mw_tv_to_username_login") { onBackPressed() }
        setClickListener("mw_tv_to_register") {
            DialogUtils.showMobileRegDialog(mActivity)
            dismissAllowingStateLoss()
        }
        tvGetCode.clickListener { getCode() }
        setClickListener("mw_tv_user_agreement") { DialogUtils.showUserAgreementDialog(mActivity) }
        setClickListener("mw_tv_private_agreement") { DialogUtils.showUserAgreementDialog(mActivity, type = UserAgreementDialog.TYPE_PRIVACY_POLICY) }
    }

    override fun initData() {
    }

    override fun initView() {
        mEtMobile.addTextChangedListenerDsl {
            afterTextChanged {
                // A null or empty field hides the clear icon; INVISIBLE keeps its layout space, so
                // the input does not shift.
                mIvUsernameClear.visibility = if (it == null || it.isEmpty()) View.INVISIBLE else View.VISIBLE
            }
        }
        mIvUsernameClear.setOnClickListener { mEtMobile.setText(null) }
    }

    /**
     * Opens the main login dialog before this one closes; the register link instead dismisses
     * without reopening it.
     */
    override fun onBackPressed() {
        DialogUtils.showLoginDialog(mActivity)
        super.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the countdown widget once the view is torn down.
        tvGetCode.release()
    }

    private fun getCode() {
        val mobile = mEtMobile.text.toString().trim()
        // Nothing is sent unless the trimmed number passes checkPhoneNumLegal.
        if (mobile.checkPhoneNumLegal(mActivity)) {
            // The sign is the MD5 of the query-style string with the client key appended directly,
            // with no separator. The type must match the type passed to sendSms.
            val sign = MD5Util.md5("appid=" + SdkConstants.APP_ID + "&mobile=" + mobile + "&type="
                    + Constant.SMS_TYPE_LOGIN + SdkConstants.CLIENT_KEY)
            request(RetrofitClient.api.sendSms(mobile, Constant.SMS_TYPE_LOGIN, sign)) {
                ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
                // The countdown starts only inside the success callback, not when the request is
                // made.
                mTvGetCode.startCountDown()
            }
        }
    }

    private fun login() {
        val mobile = mEtMobile.text.toString().trim()
        if (mobile.checkPhoneNumLegal(mActivity)) {
            val code = mEtCode.text.toString().trim()
            // Checks run in order: an empty code is reported before an unchecked agreement box.
            if (code.isEmpty()) {
                ToastUtils.showToast(mActivity, "请输入短信验证码")
            } else if (!mCheckbox.isChecked) {
                // Screen type 1 uses the dialog's own showToast; every other value shows a
                // centered toast.
                if (SdkConstants.SCREEN_TYPE == 1) {
                    showToast("请先阅读并同意用户协议及隐私协议")
                } else
                    ToastUtils.showCenterToast(mActivity, "请先阅读并同意用户协议及隐私协议")
            } else {
                // The fields are joined in a fixed order with the client key appended directly, as
                // for the SMS sign; reordering them changes the digest.
                val sign = MD5Util.md5("mobile=" + mobile + "&code=" + code
                        + "&appid=" + SdkConstants.APP_ID + "&channel=" + SdkConstants.getChannelId() + "&system=1" + "&machine_code=" + DeviceConstant.machineCode+SdkConstants.CLIENT_KEY)
                request(RetrofitClient.api.codeLogin(mobile, code, sign)) {
                    UserHelper.loginSuccess(it)
                    if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                        val userInfoDao = UserInfoDao(mActivity)
                        val userInfoDaoEntity = UserInfoDaoEntity(it)
                        // The saved username is the mobile number as typed, overwriting whatever
                        // the entity built from the response.
                        userInfoDaoEntity.username = mobile
                        userInfoDao.insert(userInfoDaoEntity)
                        // The database is closed right after the single insert.
                        userInfoDao.closeDataBase()
                    }
                    dismissAllowingStateLoss()
                    Config.initEntity?.try_play_duration
                    val set_password = it.set_password
                    // A non-null set_password clears HAS_SET_PWD and passes the value to the
                    // set-password dialog; otherwise the success dialog is shown.
                    if (set_password != null) {
                        Constant.HAS_SET_PWD = false
                        DialogUtils.showSetPwdDialog(mActivity, set_password)
                    } else {
                        DialogUtils.showLoginSuccessDialog(mActivity)
                    }

                }
            }
        }
    }
}
