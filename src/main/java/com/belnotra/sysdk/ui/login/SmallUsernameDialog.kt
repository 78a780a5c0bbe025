/*
 * Lists the account's sub-accounts by nick name and logs in with the one tapped. Adding a
 * sub-account opens AddSmallUsernameDialog, whose success callback replaces the list. The
 * companion login() is also used by RealNameDialog, both after verification and with the
 * no-real-name flag.
 */
package com.belnotra.sysdk.ui.login

import android.widget.ArrayAdapter
import android.widget.ListView
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.http.ApiService
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils

/**
 *@Description:选择小号登录弹框（登录最后一步）
 */
class SmallUsernameDialog : BaseDialog() {

    /**
     * Kept in step with mAdapter, because the item click indexes this list by the adapter
     * position.
     */
    private val mList = ArrayList<SmallUsername>()
    private val mLvSmallUsername: ListView by lazy { findView("mw_lv_small_username") }
    private val mAdapter: ArrayAdapter<String> by lazy {
        ArrayAdapter<String>(mActivity, ResourceUtils.getLayoutId(mActivity, "mw_item_small_username"),
            ResourceUtils.getViewId(mActivity, "mw_tv_nickname"))
    }

    override fun getLayoutName(): String = "mw_small_username"

    override fun getCancelAble(): Boolean = false

    override fun initView() {
        mLvSmallUsername.adapter = mAdapter
    }

    override fun initListener() {
        mLvSmallUsername.setOnItemClickListener { _, _, position, _ -> login(this, mList[position]) }
        setClickListener("mw_tv_add_small_username") {
            AddSmallUsernameDialog().apply { setAddSmallUsernameSuccess { setList(it) } }.show(mActivity)
        }
    }

    override fun initData() {
        setList(UserHelper.userInfo?.list ?: emptyList())
    }

    /**
     * Clears and refills both lists from the same source in the same order, so mList[position]
     * always matches the tapped row.
     */
    private fun setList(list: List<SmallUsername>) {
        mList.clear()
        mList.addAll(list)
        mAdapter.clear()
        mAdapter.addAll(list.map { it.nick_name })
    }

    companion object {
        @JvmStatic
        fun newInstance(): SmallUsernameDialog = SmallUsernameDialog()

        /**
         * 小号登录；未实名时转实名认证（from 0），"以后再说"以 SMALL_LOGIN_NO_REAL_NAME 再次登录
         */
        internal fun login(dialog: BaseDialog, smallUsername: SmallUsername, realNameVerify: String = ApiService.SMALL_LOGIN_REAL_NAME) {
            // The sign text covers uid, app_uid, token, the real_name_verify flag and appid with
            // CLIENT_KEY appended, and it is sent as its MD5.
            val userInfo = UserHelper.userInfo
            val sign = "uid=${userInfo?.uid}&app_uid=${smallUsername.app_uid}&token=${userInfo?.token}" +
                    "&real_name_verify=$realNameVerify&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
            dialog.request(RetrofitClient.api.smallUsernameLogin(app_uid = smallUsername.app_uid,
                real_name_verify = realNameVerify, sign = MD5Util.md5(sign)), errorBlock = {
                if (it.isNeedRealName() || it.isSmallLoginNotRealNameOver1h()) {
                    // Only the two real-name error cases are handled here: the given dialog closes
                    // and RealNameDialog opens in the login flow. The later option is offered only
                    // when Config.FORCE_REAL_NAME is false.
                    dialog.dismissAllowingStateLoss()
                    DialogUtils.showRealNameDialog(dialog.mActivity, smallUsername, RealNameDialog.FROM_LOGIN, !Config.FORCE_REAL_NAME)
                }
            }) {
                // Stores the login result before closing the dialog, then shows the notice dialog
                // if the response asks for it.
                UserHelper.smallUsernameLoginSuccess(it)
                dialog.dismissAllowingStateLoss()
                if (it.isShowNoticeDialog()) DialogUtils.showNoticeDialog(dialog.mActivity)
            }
        }
    }
}
