/*
 * Shows the floating menu's voucher list in a dialog and offers the save-money card header when
 * the server says it applies. initData marks a pending new-voucher badge as read. onResume calls
 * getVoucherList again, so the list refreshes whenever the dialog comes back into view. Each
 * request is signed with an MD5 of alphabetically ordered parameters followed by the client key.
 * The header's card entries route to toMWZSSmc. That method opens the assistant app or offers a
 * download.
 */
package com.belnotra.sysdk.ui.user

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.Voucher
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.ui.adapter.GameVoucherAdapter
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.LogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PermissionUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.LoadMoreListView

class FloatVoucherDialog : BaseDialog() {
    /**
     * Lazy lookups resolve only on first access, so they must not be touched before the layout
     * named by getLayoutName is inflated.
     */
    val mwListView by lazy { findView("mw_listView") as LoadMoreListView }
    val mTvState by lazy { findView("mw_tv_state") as TextView }
    /**
     * The adapter holds this same list instance, so updates clear and refill it rather than
     * replacing it.
     */
    val mVoucherDataList = ArrayList<Voucher>()
    val mVoucherAdapter by lazy { GameVoucherAdapter(mActivity, mVoucherDataList) }
    /**
     * Inflated with no parent because the ListView attaches it as a header view only when the card
     * offer applies.
     */
    val mHeaderView by lazy {
        LayoutInflater.from(mActivity).inflate(
            ResourceUtils.getLayoutId(mActivity, "mw_header_smc"),
            null
        )
    }

    override fun getDialogHeight(): Int {
        // Converts 320 dp to pixels for the current screen density, so the physical height stays
        // the same across devices.
        return ScreenUtils.dp2px(mActivity, 320f)
    }

    override fun getLayoutName(): String {
        return "mw_common_list"
    }

    override fun initData() {
        readVoucher()
    }

    override fun onResume() {
        super.onResume()
        getVoucherList()
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        // Reopens the floating home menu before super closes this dialog, so going back returns to
        // that menu.
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    override fun initView() {
        (findView("mw_tv_title") as TextView).text = "代金券领取"
        mwListView.adapter = mVoucherAdapter
        // The loading text stays visible until getVoucherList succeeds or fails.
        mTvState.visible()
        mTvState.text = "加载中..."
    }

    fun getVoucherList() {
        // The signed string is appid, token and uid in key order, with the client key appended
        // directly after uid.
        val md5 = MD5Util.getMD5(
            "appid=${SdkConstants.APP_ID}&token=${UserHelper.userInfo?.token}&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}"
        )
        request(RetrofitClient.api.getGameVoucherList(md5), {
            // This block shows a tap-to-retry state; each tap calls getVoucherList again.
            mTvState.visible()
            mTvState.text = "加载失败，点我重试"
            mTvState.setOnClickListener {
                getVoucherList()
            }
        }, false) {
            // The save-money card header is shown only when the user has no card and two offers exist
            if (!it.is_card && it.card.size >= 2 && mwListView.headerViewsCount < 1) {
                mwListView.addHeaderView(mHeaderView)
                mHeaderView.findView<TextView>("mw_tv_money").text = it.card[0].price
                mHeaderView.findView<TextView>("mw_tv_value1").text = it.card[0].goods_name
                mHeaderView.findView<TextView>("mw_tv_sub1_title1").text = it.card[0].description
                // Card types that are neither week nor month get the same label as week cards.
                mHeaderView.findView<TextView>("mw_tv_sub1_title2").text = if (it.card[0].isWeekType()) {
                    "周卡"
                } else if (it.card[0].isMonthType()) {
                    "月卡"
                } else {
                    "周卡"
                }
                mHeaderView.findView<TextView>("mw_tv_value2").text = it.card[1].goods_name
                mHeaderView.findView<TextView>("mw_tv_money2").text = it.card[1].price
                mHeaderView.findView<TextView>("mw_tv_sub2_title1").text = it.card[1].description
                mHeaderView.findView<TextView>("mw_tv_sub2_title2").text = if (it.card[1].isWeekType()) {
                    "周卡"
                } else if (it.card[1].isMonthType()) {
                    "月卡"
                } else {
                    "周卡"
                }
                mHeaderView.findView<LinearLayout>("mw_ll_to_smc1").setOnClickListener {
                    toMWZSSmc()
                }
                mHeaderView.findView<LinearLayout>("mw_ll_to_smc2").setOnClickListener {
                    toMWZSSmc()
                }
            } else if (it.is_card && mwListView.headerViewsCount >= 1) {
                mwListView.removeHeaderView(mHeaderView)
            }
            // The empty message appears only when no header is showing, because the header alone
            // counts as content. For example, an empty list with two offers and is_card false
            // hides the state text and shows just the header.
            if (it.list.isEmpty() && (it.is_card || it.card.size < 2)) {
                mTvState.text = "暂无代金券"
                mTvState.visible()
                // Clears any retry handler left over from an earlier failure, so tapping the empty
                // message does nothing.
                mTvState.setOnClickListener(null)
            } else {
                mTvState.visibility = View.GONE
                // The list is replaced in place, so repeated refreshes do not stack duplicate
                // entries.
                mVoucherDataList.clear()
                mVoucherDataList.addAll(it.list)
                mVoucherAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun readVoucher() {
        // Runs once from initData and does nothing unless the floating view holds a red-point
        // entity with a positive new_voucher_id.
        val redPointEntity = FloatViewManager.getInstance().floatView.redPointEntity
        if (redPointEntity != null) {
            LogUtils.i("readVoucher:${redPointEntity.new_voucher_status}")
            if (redPointEntity.new_voucher_id > 0) {
                // Signs target_id, type 4 and uid in key order, then appends the client key.
                val md5 = MD5Util.getMD5("appid=${SdkConstants.APP_ID}&target_id=${redPointEntity.new_voucher_id}&type=4&uid=${UserHelper.userInfo?.uid}${SdkConstants.CLIENT_KEY}")
                // This runs silently, with no dialog and no error toast. The badge state is reset
                // only after a success code, so a failed call leaves the badge pending.
                request(
                    RetrofitClient.api.readActivity(
                        target_id = redPointEntity.new_voucher_id.toString(),
                        type = 4,
                        sign = md5
                    ),
                    isShowDialog = false,
                    isShowErrorToast = false,
                    codeSuccessBlock = {
                            redPointEntity.new_voucher_status = 0
                            FloatViewManager.getInstance().floatView.setNewVoucherIdValue(0)
                    }
                )
            }
        }
    }

    /**
     * Opens the save-money card page of the assistant app, or offers to download it when missing.
     */
    fun toMWZSSmc() {
        if (AppUtils.checkAppInstalled(mActivity, "com.shanling.mwzs")) {
            try {
                val intent = Intent()
                // NEW_TASK starts the assistant's activity in its own task instead of this game's
                // task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("mDefaultSelectCardId", "")
                intent.putExtra("mOpenType", 1)
                intent.setClassName(
                    "com.shanling.mwzs",
                    "com.shanling.mwzs.ui.mine.save_money.SMCPayActivity"
                )
                // The stored last-login record is read only when read-storage permission is
                // granted; otherwise no password extra is sent.
                if (PermissionUtils.hasReadStoragePermission(mActivity)) {
                    val userInfoDao = UserInfoDao(mActivity)
                    val lastLoginUserInfo = userInfoDao.getLastLoginUserInfo()
                    intent.putExtra(
                        "sdk_pwd",
                        lastLoginUserInfo.pwd
                    )
                    userInfoDao.closeDataBase()
                }
                intent.putExtra("sdk_user_name", UserHelper.userInfo?.username)
                intent.putExtra("sdk_mobile", UserHelper.userInfo?.mobile)
                intent.putExtra("game_package_name", mActivity.packageName)
                mActivity.startActivity(intent)
            } catch (e: Exception) {
                // If the explicit activity cannot be started, the fallback simply launches the
                // assistant app.
                AppUtils.launchApp(mActivity, "com.shanling.mwzs")
            }
        } else {
            // When the app is not installed, confirming closes the prompt and opens the configured
            // box_url in a browser.
            showDownloadMwzsDialog { _, dialog ->
                dialog.dismissAllowingStateLoss()
                AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().box_url)
            }
        }
    }

    private fun showDownloadMwzsDialog(confirmListener: (TextView, CommonDialog) -> Unit) {
        DialogUtils.showCommonDialog(
            mActivity,
            "温馨提示",
            "开通省钱卡需安装魔玩助手！<br>是否前去下载？",
            confirmText = "下载APP",
            confirmListener = confirmListener
        )
    }
}
