/*
 * Attempts an automatic login as soon as the dialog opens. A saved auth token and user id take
 * priority; otherwise it uses the last username and password stored in the local database. While
 * the request runs, a countdown is shown on the switch-account button. A success is held until at
 * least 3 seconds have passed since the attempt started, then the user is saved to the database,
 * the dialog closes and the login-success dialog opens. Any error, or having no stored record,
 * opens the normal login dialog instead. mHandler holds the delayed success callback and is
 * cleared when the user switches account or the dialog is destroyed.
 */
package com.belnotra.sysdk.ui.login

import android.os.CountDownTimer
import android.os.Handler
import android.widget.TextView
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.LogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PreferencesHelper

/**
 *@Description:自动登录弹框
 */
class AutoLoginDialog : BaseDialog() {
    private val mTvSwitchAccount: TextView by lazy { findView("mw_tv_switch_account") }
    var mLoginStartTimestamp: Long = 0
    /**
     * Counts down 3500 ms in 1000 ms ticks, and the label shows whole seconds by integer division,
     * so 2500 ms left reads "(2)".
     */
    val mCountDownTimer = object : CountDownTimer(3500, 1000) {
        override fun onFinish() {
            mTvSwitchAccount.text = "切换账号(0)"
        }

        override fun onTick(millisUntilFinished: Long) {
            mTvSwitchAccount.text = "切换账号(${millisUntilFinished / 1000})"
        }

    }

    override fun getLayoutName(): String = "mw_auto_login"

    private fun processLoginSuccess(userInfo: UserInfo, dbUserName: String, pwd: String) {
        // If the response arrives after 1200 ms, the next step is posted with an 1800 ms delay, so
        // the dialog is shown for 3000 ms in total.
        val elapsed = System.currentTimeMillis() - mLoginStartTimestamp
        if (elapsed < 3000) {
            //小于3秒时 确保显示3秒钟
            mHandler.postDelayed({ loginSuccessToNextDialog(userInfo, dbUserName, pwd) }, 3000 - elapsed)
        } else {
            loginSuccessToNextDialog(userInfo, dbUserName, pwd)
        }
    }

    private fun loginSuccessToNextDialog(userInfo: UserInfo, dbUserName: String, pwd: String) {
        // The session is marked as logged in before the record is saved. The same insert path
        // stores both token logins and password logins.
        UserHelper.loginSuccess(userInfo)
        val userInfoDao = UserInfoDao(mActivity)
        val userInfoDaoEntity = UserInfoDaoEntity(userInfo)
        userInfoDaoEntity.username = dbUserName
        userInfoDaoEntity.pwd = pwd
        userInfoDao.insert(userInfoDaoEntity)
        userInfoDao.closeDataBase()

        dismissAllowingStateLoss()
        // Multiplies by 3600, so the default of 1 gives 3600.0. The value is only logged here.
        val tryPlayDuration = (Config.initEntity?.try_play_duration ?: 1f) * 60f * 60f
        LogUtils.i("tryPlayDuration:" + tryPlayDuration)
        DialogUtils.showLoginSuccessDialog(mActivity)

        // The auto-login flag is cleared only on success. The error and switch-account paths leave
        // it unchanged.
        Constant.IS_AUTO_LOGIN = false
    }

    override fun initData() {
        val authLoginToken = PreferencesHelper.getAuthLoginToken()
        val authLoginUserId = PreferencesHelper.getAuthLoginUserId()
        // The token path runs only when both the token and the user id are non-empty. Its return
        // then skips the password path below.
        if (authLoginToken.isNotEmpty() && authLoginUserId.isNotEmpty()) {
            mCountDownTimer.start()
            mLoginStartTimestamp = System.currentTimeMillis()

            //获取数据库最后一条记录
            val userInfoDao = UserInfoDao(mActivity)
            val userInfoDaoEntity = userInfoDao.lastLoginUserInfo
            // Even with a valid token, having no stored record opens the login dialog without
            // sending any request.
            if (userInfoDaoEntity != null) {
                (findView("mw_tv_username") as TextView).text = userInfoDaoEntity.username
                val sign = "appid=${SdkConstants.APP_ID}&uid=$authLoginUserId&token=$authLoginToken&machine_code=${DeviceConstant.machineCode}${SdkConstants.CLIENT_KEY}"
                request(RetrofitClient.api.authLogin(authLoginUserId, authLoginToken, MD5Util.md5(sign)),
                        errorBlock = { processLoginError(it.msg) }, isShowDialog = false) {
                    // A token login has no password, so an empty pwd is saved with the user.
                    processLoginSuccess(it, it.username, "")
                }
            } else {
                toLoginDialog()
            }
            // The database is closed as soon as the request has been issued.
            // loginSuccessToNextDialog opens its own UserInfoDao later.
            userInfoDao.closeDataBase()
            return
        }

        //使用最后一次登录信息登录
        val userInfoDao = UserInfoDao(mActivity)
        val userInfoDaoEntity = userInfoDao.lastLoginUserInfo
        LogUtils.i("lastLoginUserInfo:" + userInfoDaoEntity?.username)
        if (userInfoDaoEntity != null) {
            mCountDownTimer.start()
            mLoginStartTimestamp = System.currentTimeMillis()
            (findView("mw_tv_username") as TextView).text = userInfoDaoEntity.username
            // Uses MD5Util.getMD5 rather than md5. The stored password is placed in the signed
            // string exactly as it was saved.
            val sign = MD5Util.getMD5("username=" + userInfoDaoEntity.username + "&password=" + userInfoDaoEntity.pwd +
                    "&appid=" + SdkConstants.APP_ID +
                    "&channel=" + SdkConstants.getChannelId() +
                    "&system=" + 1 +
                    "&machine_code=" + DeviceConstant.machineCode + SdkConstants.CLIENT_KEY
            )
            //登录
            request(RetrofitClient.api.login(userInfoDaoEntity.username, userInfoDaoEntity.pwd, sign),
                    errorBlock = { e ->
                        processLoginError(e.msg)
                    }, isShowDialog = false) {
                // Writes the same stored username and password back through insert.
                processLoginSuccess(it, userInfoDaoEntity.username, userInfoDaoEntity.pwd)
            }
        } else {
            toLoginDialog()
        }
        userInfoDao.closeDataBase()


    }

    private fun processLoginError(msg: String) {
        showToast(msg)
        toLoginDialog()
    }

    private fun toLoginDialog() {
        DialogUtils.showLoginDialog(mActivity)
        dismissAllowingStateLoss()
    }


    /**
     * Takes 85% of the screen width, so a 1080 px screen gives 918 px.
     */
    override fun getDialogWidth(): Int {
        return (SdkConstants.getScreenWidth() * 0.85f).toInt()
    }

    override fun initView() {

    }

    override fun initListener() {
        setClickListener("mw_tv_switch_account") {
            // Removes any pending delayed success first, so a login that completes during the
            // minimum display time cannot fire after the user switches account.
            mHandler.removeCallbacksAndMessages(null)
            DialogUtils.showLoginDialog(mActivity)
            dismiss()
        }
    }

    val mHandler = Handler()
    /**
     * Removes the pending callbacks and stops the countdown so neither one touches the dialog's
     * views after it has been destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        mCountDownTimer.cancel()
    }

    /**
     * Returns false, so the user cannot dismiss the dialog directly and must either finish the
     * login or tap switch account.
     */
    override fun getCancelAble(): Boolean = false
}
