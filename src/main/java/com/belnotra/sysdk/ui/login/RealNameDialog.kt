/*
 * Collects a real name and ID number, sends them signed to the realName endpoint, and then
 * continues the flow chosen by the caller's from code. FROM_LOGIN resumes sub-account login
 * through SmallUsernameDialog.login. FROM_CP reports to the game's verifyNameCallback.
 * FROM_ACCOUNT returns to the account dialog. The later button takes the same branches without
 * sending data.
 */
package com.belnotra.sysdk.ui.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.http.ApiService
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util

/**
 *@Description:实名认证弹框
 */
class RealNameDialog : BaseDialog() {

    /**
     * Null when the caller passed no sub-account; realName() then takes app_uid from
     * UserHelper.smallUserInfo instead.
     */
    private val mSmallUsername: SmallUsername? by lazy { arguments?.getSerializable(KEY_SMALL_USERNAME) as SmallUsername? }
    /**
     * A missing key reads as 0, which is also FROM_LOGIN.
     */
    private val mFrom: Int by lazy { arguments?.getInt(KEY_FROM) ?: FROM_LOGIN }
    private val mEtRealName: EditText by lazy { findView("mw_et_real_name") }
    private val mEtIdCard: EditText by lazy { findView("mw_et_id_card") }

    override fun getLayoutName(): String = "mw_real_name"

    override fun getCancelAble(): Boolean = false

    override fun initView() {
        // The later button stays visible unless show_later was stored as false; missing arguments
        // or a missing key keep it visible.
        findView<View>("mw_tv_later").visibility =
            if (arguments?.getBoolean(KEY_SHOW_LATER, true) != false) View.VISIBLE else View.GONE
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") { realName() }
        setClickListener("mw_tv_later") { later() }
    }

    override fun initData() {
    }

    /**
     * Both fields are trimmed and must be non-empty. Each empty field stops with a toast before
     * any request is made.
     */
    private fun realName() {
        val realName = mEtRealName.text.toString().trim()
        if (realName.isEmpty()) {
            showToast("请输入真实姓名")
            return
        }
        val idCard = mEtIdCard.text.toString().trim()
        if (idCard.isEmpty()) {
            showToast("请输入身份证号")
            return
        }
        val uid = UserHelper.userInfo?.uid ?: ""
        val appUid = mSmallUsername?.app_uid ?: UserHelper.smallUserInfo?.app_uid ?: ""
        val sign = "uid=$uid&app_uid=$appUid&real_name=$realName&id_card=$idCard&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
        // On failure, only FROM_CP callers get onVerifyNameFail. On success, the returned int is
        // stored on the user: 0 picks the immediate-success toast and any other value picks the
        // pending-review toast.
        request(RetrofitClient.api.realName(realName, idCard, MD5Util.md5(sign), uid, appUid), errorBlock = {
            if (mFrom == FROM_CP) CallbackManager.instance.verifyNameCallback?.onVerifyNameFail(it.msg)
        }) {
            UserHelper.userInfo?.setRealName(it)
            showToast(if (it == 0) "实名认证成功" else "实名认证已提交，请耐心等待审核结果")
            when (mFrom) {
                FROM_LOGIN -> mSmallUsername?.let { small -> SmallUsernameDialog.login(this, small) }
                FROM_CP -> CallbackManager.instance.verifyNameCallback?.onVerifyNameSuccess()
                FROM_ACCOUNT -> DialogUtils.showAccountDialog(mActivity)
            }
            // In the login flow the dialog stays open here, because SmallUsernameDialog.login
            // dismisses it once its own request succeeds or needs real-name verification.
            if (mFrom != FROM_LOGIN) dismissAllowingStateLoss()
        }
    }

    private fun later() {
        when (mFrom) {
            // Logs in again with SMALL_LOGIN_NO_REAL_NAME. If mSmallUsername is null, nothing
            // happens and the dialog stays open.
            FROM_LOGIN -> mSmallUsername?.let { SmallUsernameDialog.login(this, it, ApiService.SMALL_LOGIN_NO_REAL_NAME) }
            FROM_CP -> CallbackManager.instance.verifyNameCallback?.onVerifyNameFail("取消实名认证")
            FROM_ACCOUNT -> DialogUtils.showAccountDialog(mActivity)
        }
        if (mFrom != FROM_LOGIN) dismissAllowingStateLoss()
    }

    companion object {
        private const val KEY_SMALL_USERNAME = "small_username"
        private const val KEY_FROM = "from"
        private const val KEY_SHOW_LATER = "show_later"

        const val FROM_LOGIN = 0
        const val FROM_ACCOUNT = 1
        /**
         * The codes are not consecutive. Any other value takes no branch in realName() or later()
         * and only dismisses the dialog.
         */
        const val FROM_CP = 6

        @JvmStatic
        fun newInstance(smallUsername: SmallUsername?, from: Int, showLater: Boolean): RealNameDialog {
            return RealNameDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_SMALL_USERNAME, smallUsername)
                    putInt(KEY_FROM, from)
                    putBoolean(KEY_SHOW_LATER, showLater)
                }
            }
        }
    }
}
