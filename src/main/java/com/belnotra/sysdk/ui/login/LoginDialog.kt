/*
 * Runs the SDK's account-and-password login dialog, plus an authorization login that starts
 * another installed app and handles its AUTH_LOGIN_ACTION broadcast. initData fills the fields
 * from the local account database, shows the saved-accounts arrow when there are accounts and
 * registers authLoginReceiver. initListener wires buttons that either call login() or open other
 * SDK dialogs. Both login() and authLogin() sign a query-style string with MD5 and call the API.
 * On success each records the user, may store the account, updates the auth preferences, then
 * dismisses this dialog and shows the success dialog.
 */
package com.belnotra.sysdk.ui.login

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.LogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.PreferencesHelper
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.AccountPopupWindow
import com.belnotra.sysdk.widget.CommonDialog

/**
 * Views are found by resource name with findView. Each is wrapped in lazy, so the lookup runs on
 * first use instead of during construction.
 */
class LoginDialog : BaseDialog() {
    /**
     * Tracks whether the password is shown as plain text. It starts false and is flipped by the
     * eye icon handler, which passes the new value to changeVisible.
     */
    private var mPwdVisibility: Boolean = false

    private val mIvUsernameClear: ImageView by lazy {
        findView("mw_iv_username_clear")
    }

    private val mEtUsername: EditText by lazy {
        findView("mw_et_username")
    }

    private val mEtPwd: EditText by lazy {
        findView("mw_et_pwd")
    }

    private val mIvUsernameMore: ImageView by lazy {
        findView("mw_iv_username_more")
    }

    private val mIvPwdVisible: ImageView by lazy {
        findView("mw_iv_pwd_visible")
    }

    private val mLlUsername: LinearLayout by lazy {
        findView("mw_ll_username")
    }

    /**
     * Handles only AUTH_LOGIN_ACTION intents. A missing extra becomes an empty string, so a
     * missing or empty token or sdk_user_id shows the failure toast instead of sending a request.
     */
    private val authLoginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AUTH_LOGIN_ACTION) {
                val token = intent.getStringExtra("token") ?: ""
                val sdkUserId = intent.getStringExtra("sdk_user_id") ?: ""
                if (token.isNotEmpty() && sdkUserId.isNotEmpty()) {
                    authLogin(token, sdkUserId)
                } else {
                    showToast("授权失败请稍后再试")
                }
            }
        }
    }

    private fun authLogin(token: String, sdkUserId: String) {
        LogUtils.i("authLogin")
        // The client key is appended directly after the machine code, with no separator. For
        // example, app id A, uid 7, token t and machine code M give
        // "appid=A&uid=7&token=t&machine_code=M" followed by the key, and the MD5 of that string
        // is sent as the third argument.
        val str = "appid=" + SdkConstants.APP_ID +
                "&uid=" + sdkUserId +
                "&token=" + token +
                "&machine_code=" + DeviceConstant.machineCode + SdkConstants.CLIENT_KEY
        RetrofitClient.api.authLogin(sdkUserId, token, MD5Util.md5(str))
            .request {
                // The account is stored locally only when read-storage permission is granted, and
                // the database is closed right after the insert.
                UserHelper.loginSuccess(it)
                if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                    val dao = UserInfoDao(mActivity)
                    val userInfo = UserInfoDaoEntity(it).apply {
                        username = it.username
                    }
                    dao.insert(userInfo)
                    dao.closeDataBase()
                }
                // Saving the token and user id marks the session as an authorization login.
                // login() clears these same two values, so only the latest login kind is kept.
                PreferencesHelper.setAuthLoginToken(token)
                PreferencesHelper.setAuthLoginUserId(sdkUserId)
                dismissAllowingStateLoss()
                DialogUtils.showLoginSuccessDialog(mActivity)
            }
    }

    /**
     * Built on first display, so mLlUsername.width is read once the row has been laid out, and the
     * popup is 14dp narrower than that row. It receives mDbUsernameList itself, so the item
     * positions index that same list.
     */
    private val usernamePopup by lazy {
        AccountPopupWindow(
            mActivity,
            mLlUsername.width - ScreenUtils.dp2px(mActivity, 14f),
            mDbUsernameList,
            usernamePopupItemListener()
        ).apply {
            setOnDismissListener(usernamePopupDismissListener())
        }
    }

    /**
     * Filled only in initData, and only with read-storage permission. Otherwise it stays empty,
     * which hides the more arrow and leaves the checkbox unchanged.
     */
    private val mDbUsernameList = ArrayList<UserInfoDaoEntity>()

    /**
     * SCREEN_TYPE 1 selects the landscape layout; any other value uses the default one.
     */
    override fun getLayoutName(): String {
        return if (SdkConstants.SCREEN_TYPE == 1) {
            "mw_login_landscape"
        } else {
            "mw_login"
        }
    }

    private val mCheckbox: CheckBox by lazy {
        findView("mw_checkbox")
    }

    override fun initData() {
        if (PermissionUtils.hasReadStoragePermission(mActivity)) {
            val dao = UserInfoDao(mActivity)
            val list = dao.userInfoList
            dao.closeDataBase()
            if (!list.isNullOrEmpty()) {
                mDbUsernameList.addAll(list)
            }
            // The first stored entry fills both fields. The agreement checkbox starts checked only
            // when at least one stored account exists.
            if (mDbUsernameList.isNotEmpty()) {
                mEtUsername.setText(mDbUsernameList[0].username)
                mEtPwd.setText(mDbUsernameList[0].pwd)
            }
            mCheckbox.isChecked = mDbUsernameList.isNotEmpty()
        }
        // This class only ever makes the eye icon visible: here when the password starts empty,
        // and in the password listener when it becomes empty. Nothing here hides it.
        if (mEtPwd.text.isEmpty()) {
            mIvPwdVisible.visible()
        }
        mIvUsernameMore.visibility = if (mDbUsernameList.isNotEmpty()) View.VISIBLE else View.GONE

        // Registered in activity scope, so onDestroy must unregister it from mActivity. The two
        // calls have to stay paired.
        registerReceiver()
    }

    private fun closeAccountPop() {
        usernamePopup.dismiss()
    }

    private fun usernamePopupItemListener() =
        AccountPopupWindow.ItemListener { _: View, position: Int ->
            closeAccountPop()
            // The position comes from the popup built over mDbUsernameList, so it indexes the same
            // entries the popup shows.
            mEtUsername.setText(mDbUsernameList[position].username)
            mEtPwd.setText(mDbUsernameList[position].pwd)
        }

    private fun usernamePopupDismissListener() =
        PopupWindow.OnDismissListener {
            // Runs however the popup closes. It clears the activity window's background drawable
            // and restores the down arrow that the more-button click switched to up.
            mActivity.window.setBackgroundDrawable(null)
            mIvUsernameMore.setImageResource(ResourceUtils.getDrawableId(mActivity, "mw_ic_arrow_down"))
        }

    override fun initListener() {
        findView<View>("mw_tv_login").clickListener {
            login()
        }

        // Navigation buttons open the target dialog first, then dismiss this one with
        // dismissAllowingStateLoss, which does not throw if the activity state is already saved.
        setClickListener("mw_tv_to_verify_login") {
            VerifyCodeLoginDialog().show(mActivity)
            dismissAllowingStateLoss()
        }

        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity)
        }

        setClickListener("mw_tv_to_register") {
            DialogUtils.showMobileRegDialog(mActivity)
            dismissAllowingStateLoss()
        }

        setClickListener("mw_tv_find_pwd") {
            DialogUtils.showForgetPwdDialog(mActivity)
            dismissAllowingStateLoss()
        }

        setClickListener("mw_iv_username_more") {
            mIvUsernameMore.setImageResource(ResourceUtils.getDrawableId(mActivity, "mw_ic_arrow_up"))
            showMoreUsernamePopup()
        }

        setClickListener("mw_iv_pwd_visible") {
            mPwdVisibility = !mPwdVisibility
            mEtPwd.changeVisible(mPwdVisibility)
            // The cast holds because this listener is attached to mw_iv_pwd_visible, which is an
            // ImageView.
            it as ImageView
            it.setImageResource(ResourceUtils.getDrawableId(mActivity, if (mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"))
            // Puts the cursor back at the end of the password after the visibility toggle.
            mEtPwd.setSelection(mEtPwd.length())
        }

        mEtPwd.addTextChangedListenerDsl {
            afterTextChanged {
                if (it?.isEmpty() == true) {
                    mIvPwdVisible.visible()
                }
            }
        }

        setClickListener("mw_tv_user_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity)
        }

        setClickListener("mw_tv_private_agreement") {
            DialogUtils.showUserAgreementDialog(mActivity, UserAgreementDialog.TYPE_PRIVACY_POLICY)
        }

        setClickListener("mw_tv_auth_login") {
            toAuthLogin()
        }
    }

    /**
     * Checks run in order: a non-empty username, then checkPwdLegal, then the agreement checkbox.
     * The first failure stops the login, and the checkbox toast style depends on SCREEN_TYPE. Both
     * values are trimmed, so "  abc " is sent as "abc".
     */
    private fun login() {
        val username = mEtUsername.text.toString().trim()
        if (username.isEmpty()) {
            ToastUtils.showToast(mActivity, "请输入账号")
            return
        }
        val pwd = mEtPwd.text.toString().trim()
        if (!pwd.checkPwdLegal(mActivity)) {
            return
        }
        if (!mCheckbox.isChecked) {
            if (SdkConstants.SCREEN_TYPE == 1) {
                showToast("请先阅读并同意用户协议及隐私协议")
            } else {
                ToastUtils.showCenterToast(mActivity, "请先阅读并同意用户协议及隐私协议")
            }
            return
        }
        // Uses the same signing scheme as authLogin, over username, password, app id, channel, a
        // fixed system=1 and the machine code, with the client key appended after the machine
        // code. The plain username and password are also sent as separate arguments.
        val str = "username=" + username +
                "&password=" + pwd +
                "&appid=" + SdkConstants.APP_ID +
                "&channel=" + SdkConstants.getChannelId() +
                "&system=1" +
                "&machine_code=" + DeviceConstant.machineCode + SdkConstants.CLIENT_KEY
        RetrofitClient.api.login(username, pwd, MD5Util.md5(str))
            .request {
                UserHelper.loginSuccess(it)
                if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                    val dao = UserInfoDao(mActivity)
                    val userInfo = UserInfoDaoEntity(it).apply {
                        // The entity takes the trimmed username and password typed here, not
                        // values from the response, so initData can later refill both fields from
                        // it.
                        this.username = username
                        this.pwd = pwd
                    }
                    dao.insert(userInfo)
                    dao.closeDataBase()
                }
                // Clears the token and user id saved by authLogin, so a password login replaces
                // any earlier authorization session.
                PreferencesHelper.clearAuthLoginToken()
                PreferencesHelper.clearAuthLoginUserId()
                dismissAllowingStateLoss()
                DialogUtils.showLoginSuccessDialog(mActivity)
            }
    }

    private fun showMoreUsernamePopup() {
        usernamePopup.showAsViewDown(mLlUsername)
    }

    override fun initView() {
        mEtUsername.addTextChangedListenerDsl {
            afterTextChanged {
                // INVISIBLE, unlike GONE, keeps the clear icon's space in the row while it is
                // hidden.
                mIvUsernameClear.visibility = if (it?.isNotEmpty() == true) View.VISIBLE else View.INVISIBLE
            }
        }
        mIvUsernameClear.setOnClickListener {
            // Clearing the username also empties the password field.
            mEtUsername.setText(null)
            mEtPwd.setText(null)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Backing out is reported to the registered login callback as a cancel. The safe call
        // skips this when no callback is set.
        CallbackManager.instance.loginCallback?.onLoginCancel()
    }

    private fun toAuthLogin() {
        // If the app is installed, it is started with an explicit component and given this game's
        // package name. Otherwise a prompt offers the box_url download link. authLoginReceiver
        // handles any AUTH_LOGIN_ACTION broadcast that arrives later.
        if (AppUtils.checkAppInstalled(mActivity, "com.shanling.mwzs")) {
            val component = ComponentName("com.shanling.mwzs", "com.shanling.mwzs.ui.user.login.AuthLoginActivity")
            val intent = Intent()
            intent.component = component
            intent.putExtra("game_package_name", mActivity.packageName)
            startActivity(intent)
        } else {
            // The right-button listener dismisses the prompt before calling AppUtils.toWeb with
            // box_url.
            showDownloadMwzsDialog { _, dialog ->
                dialog.dismissAllowingStateLoss()
                AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().box_url)
            }
        }
    }

    /**
     * 提示需要下载魔玩助手才能授权登录
     */
    private fun showDownloadMwzsDialog(rightListener: ((TextView, CommonDialog) -> Unit)) {
        DialogUtils.showCommonDialog(mActivity,
            "温馨提示",
            "授权登录需安装魔玩助手！<br>是否前去下载？",
            false,
            "下载APP",
            rightListener)
    }

    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(AUTH_LOGIN_ACTION)
        mActivity.registerReceiver(authLoginReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        mActivity.unregisterReceiver(authLoginReceiver)
    }

    companion object {
        /**
         * The exact action string that authLoginReceiver's filter and its action check both
         * compare against.
         */
        const val AUTH_LOGIN_ACTION = "com.shanling.mwzs.authlogin"
    }
}
