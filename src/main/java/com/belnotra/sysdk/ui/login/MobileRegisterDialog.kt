/*
 * Shows a phone-number registration dialog where the user requests an SMS code, then submits
 * phone, code and password to register. Views are looked up lazily by resource name from the
 * layout named by getLayoutName. Each click listener either opens another dialog from DialogUtils
 * or runs getCode or login, and both of those send a request. When registration succeeds, the
 * returned user is passed to UserHelper.loginSuccess, this dialog is dismissed and the
 * login-success dialog is shown.
 */
package com.belnotra.sysdk.ui.login

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ext.checkPhoneNumLegal
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CountDownTimerTextView

/**
 * 手机号码注册
 */
class MobileRegisterDialog : BaseDialog() {

    /**
     * Each view is found by its string id on first access, so these fields must not be read before
     * the layout is inflated.
     */
    private val mEtMobile by lazy { findView<EditText>("mw_et_mobile") }
    private val mEtCode by lazy { findView<EditText>("mw_et_code") }
    private val mEtPwd by lazy { findView<EditText>("mw_et_pwd") }
    private val mCheckBox by lazy { findView<CheckBox>("mw_checkbox") }
    private val mTvGetCode by lazy { findView<CountDownTimerTextView>("mw_tv_get_code") }

    companion object {
        const val TAG = "PhoneNumRegisterDialog"
    }

    override fun getLayoutName() = "mw_mobile_register"

    override fun initView() {}

    override fun initListener() {

        setClickListener("mw_iv_back") {
            onBackPressed()
        }

        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity)
        }

        setClickListener("mw_tv_to_username_register") {
            DialogUtils.showUsernameRegDialog(mActivity)
            // The username registration dialog is opened first and this one is then dismissed, so
            // the two switch places instead of stacking.
            dismissAllowingStateLoss()
        }

        setClickListener("mw_tv_get_code") {
            getCode()
        }

        setClickListener("mw_tv_login") {
            login()
        }

        setClickListener("mw_tv_user_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity)
        }

        setClickListener("mw_tv_private_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity, UserAgreementDialog.TYPE_PRIVACY_POLICY)
        }

        setClickListener("mw_iv_pwd_visible") {
            // The flag and the icon change together: a true flag shows the visible-eye drawable
            // and a false flag shows the invisible one.
            mPwdVisibility = !mPwdVisibility
            mEtPwd.changeVisible(mPwdVisibility)
            (it as ImageView).setImageResource(ResourceUtils.getDrawableId(mActivity, if (mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"))
            // Moves the cursor back to the end of the password after its visibility is switched.
            mEtPwd.setSelection(mEtPwd.length())
        }

    }

    override fun initData() {}

    /**
     * Starts false, so the password starts hidden; only the eye icon's click listener changes it.
     */
    private var mPwdVisibility = false

    private fun getCode() {
        val phone = mEtMobile.text.toString().trim()
        if (!phone.checkPhoneNumLegal(mActivity)) {
            return
        }
        // The signature text is appid, mobile and type as query pairs with the client key appended
        // directly after, with no separator; its MD5 is sent along with the phone and SMS type.
        val sign = "appid=${SdkConstants.APP_ID}&mobile=${phone}&type=${Constant.SMS_TYPE_REGISTER}${SdkConstants.CLIENT_KEY}"
        Logger.i(TAG, "SIGN:${MD5Util.md5(sign)}")
        request(RetrofitClient.api.sendSms(phone, Constant.SMS_TYPE_REGISTER, MD5Util.md5(sign))) {
            ToastUtils.showToast(mActivity, "短信验证码已发送到您的手机，请注意查收")
            // The resend countdown starts only inside the request callback, after the send call
            // has been made, not as soon as the button is tapped.
            mTvGetCode.startCountDown()
        }
    }

    private fun login() {
        val phone = mEtMobile.text.toString().trim()
        // Checks run in a fixed order of phone, code, password and then the agreement box, and
        // stop at the first failure, which shows its own message.
        if (!phone.checkPhoneNumLegal(mActivity)) {
            return
        }
        val code = mEtCode.text.toString().trim()
        if (code.isEmpty()) {
            ToastUtils.showToast(mActivity, "请输入短信验证码")
            return
        }
        val pwd = mEtPwd.text.toString().trim()
        if (!pwd.checkPwdLegal(mActivity)) {
            return
        }
        if (!mCheckBox.isChecked) {
            ToastUtils.showToast(mActivity, "请先同意用户注册协议和隐私政策")
            return
        }

        request(RetrofitClient.api.mobileRegister(code, phone, pwd)) {
            showToast("注册成功")
            // The local account record is written only when read-storage permission is held;
            // without it, registration still goes on to log the user in.
            if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                val dao = UserInfoDao(mActivity)
                val daoEntity = UserInfoDaoEntity(it)
                daoEntity.username = phone   //存用户名
                daoEntity.pwd = pwd   //存密码
                dao.insert(daoEntity) //添加
                dao.closeDataBase() //关闭数据库
            }
            UserHelper.loginSuccess(it)
            dismissAllowingStateLoss()
            DialogUtils.showLoginSuccessDialog(mActivity)
        }
    }

    override fun onBackPressed() {
        // Reopens the login dialog before the base back handling runs, so going back returns the
        // user to login.
        DialogUtils.showLoginDialog(mActivity)
        super.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the countdown tied to this view once the view is destroyed.
        mTvGetCode.release()
    }
}
