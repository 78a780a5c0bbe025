/*
 * Registers an account either from a typed username and password or by one-key registration with a
 * locally generated six-digit password. Both paths send their request through RetrofitClient.api
 * and mark the user as logged in with UserHelper.loginSuccess. When read-storage permission is
 * held, they also store the username and password in a local UserInfoDao database. Going back
 * reopens the login dialog, and moving to mobile registration opens that dialog and dismisses this
 * one.
 */
package com.belnotra.sysdk.ui.login

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.ext.checkUsernameLegal
import com.belnotra.sysdk.http.ApiService
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import java.security.SecureRandom

class UsernameRegisterDialog : BaseDialog() {

    /**
     * Each view is looked up by name on first access and then reused.
     */
    private val mEtUsername by lazy { findView("mw_et_username") as EditText }

    // 密码可见状态
    var mPwdVisibility = false
    private val mEtPwd by lazy { findView("mw_et_pwd") as EditText }
    private val mCheckBox by lazy { findView("mw_checkbox") as CheckBox }
    internal val mIvUsernameClear by lazy { findView("mw_iv_username_clear") as ImageView }

    override fun getLayoutName(): String = "mw_username_register"

    override fun initData() {
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }

        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity)
        }

        setClickListener("mw_tv_register") {
            register()
        }

        setClickListener("mw_tv_to_one_key_register") {
            oneKeyRegister()
        }

        setClickListener("mw_tv_user_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity)
        }

        setClickListener("mw_tv_private_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity, UserAgreementDialog.TYPE_PRIVACY_POLICY)
        }

        setClickListener("mw_tv_to_mobile_register") {
            DialogUtils.showMobileRegDialog(mActivity)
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
            // Puts the cursor back at the end of the text after the visibility switch.
            mEtPwd.setSelection(mEtPwd.length())
        }
    }

    override fun initView() {
        mEtUsername.addTextChangedListenerDsl {
            afterTextChanged {
                // INVISIBLE rather than GONE, so the icon keeps its layout space while hidden.
                mIvUsernameClear.visibility = if (it != null && it.isNotEmpty()) View.VISIBLE else
                    View.INVISIBLE
            }
        }
        mIvUsernameClear.setOnClickListener {
            // Clearing the text fires afterTextChanged with empty text, which hides this icon
            // again.
            mEtUsername.setText(null)
        }
    }

    /**
     * 一键注册
     */
    private fun oneKeyRegister() {
        // 六位随机密码
        val pwd = (SecureRandom().nextInt(900000) + 100000).toString()
        Logger.i("oneKeyRegister", "pwd generated")
        // The password is shown to the user in a dialog because it was never typed. The username
        // stored locally comes from the server's reply.
        request(RetrofitClient.api.oneKeyRegister(pwd)) {
            DialogUtils.showOneKeyRegDialog(mActivity, pwd, it)
            UserHelper.loginSuccess(it)
            dismissAllowingStateLoss()

            insertUserInfo(it, it.username, pwd)
        }
    }

    private fun register() {
        val username = mEtUsername.text.toString().trim()
        // Both checks stop registration when they fail, and no request is sent.
        if (!username.checkUsernameLegal(mActivity)) return

        val pwd = mEtPwd.text.toString().trim()
        if (!pwd.checkPwdLegal(mActivity)) return

        // The agreement checkbox is checked last, only after the username and password pass.
        if (!mCheckBox.isChecked) {
            ToastUtils.showToast(mActivity, "请先同意用户注册协议和隐私政策")
            return
        }

        request(RetrofitClient.api.usernameRegister(username, pwd)) {
            UserHelper.loginSuccess(it)

            // Stores the trimmed username and password exactly as they were sent to the server.
            insertUserInfo(it, username, pwd)

            dismissAllowingStateLoss()
            DialogUtils.showLoginSuccessDialog(mActivity)
        }
    }

    private fun insertUserInfo(
        userInfo: UserInfo,
        username: String,
        pwd: String
    ) {
        // Without the permission nothing is saved, but the user stays logged in.
        if (PermissionUtils.hasReadStoragePermission(mActivity)) {
            val dao = UserInfoDao(mActivity)
            val entity = UserInfoDaoEntity(userInfo)
            entity.apply {
                this.username = username
                this.pwd = pwd
            }
            dao.insert(entity)
            // A new DAO is opened and closed for each insert.
            dao.closeDataBase()
        }
    }

    override fun onBackPressed() {
        // The login dialog is shown before the base class handles the back press.
        DialogUtils.showLoginDialog(mActivity)
        super.onBackPressed()
    }
}
