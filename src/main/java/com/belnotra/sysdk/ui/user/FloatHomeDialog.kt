/*
 * Shows the user-center home menu: the username, entries that appear only when relevant, and red
 * dots taken from the float view's red-point data. Each entry wired through open() shows its
 * target dialog and closes this one. Customer service opens without closing it.
 */
package com.belnotra.sysdk.ui.user

import android.view.View
import android.widget.TextView
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.DialogUtils

/**
 * 悬浮窗首页：用户中心各功能入口
 */
class FloatHomeDialog : BaseDialog() {

    override fun getLayoutName() = "mw_float_home"

    override fun initView() {
        findView<TextView>("mw_tv_username").text = "账号：${UserHelper.userInfo?.username ?: ""}"
        // The bind-mobile entry shows only while the user has no mobile stored.
        findView<View>("mw_ll_bind_mobile").setVisibleOrGone(UserHelper.userInfo?.mobile.isNullOrEmpty())
        findView<View>("mw_ll_plat_coin").setVisibleOrGone(SdkRepositoryInterface.getInstance().isPlatformMoneyEnabled)
        val redPoint = FloatViewManager.getInstance().floatView?.redPointEntity
        // The activity dot shows when the red-point status is 1 or the repository reports a new
        // activity. A null redPoint leaves only the repository check.
        findView<View>("mw_red_point_activity").setVisibleOrGone(
            redPoint?.new_activity_status == 1 || SdkRepositoryInterface.getInstance().hasNewActivity()
        )
        // A missing new_package_id counts as 0, so no dot is shown.
        findView<View>("mw_red_point_gift").setVisibleOrGone((redPoint?.new_package_id ?: 0) > 0)
        findView<View>("mw_red_point_voucher").setVisibleOrGone(redPoint?.new_voucher_status == 1)
    }

    override fun initListener() {
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
        open("mw_ll_account") { DialogUtils.showAccountDialog(mActivity) }
        open("mw_ll_activity") { DialogUtils.showActivityDialog(mActivity) }
        open("mw_ll_gift") { DialogUtils.showGiftListDialog(mActivity) }
        open("mw_ll_voucher") { DialogUtils.showVoucherDialog(mActivity) }
        open("mw_ll_integral") { DialogUtils.showIntegralDialog(mActivity) }
        open("mw_ll_kaifu") { DialogUtils.showKaiFuDialog(mActivity) }
        open("mw_ll_fanli") { DialogUtils.showFanLiDialog(mActivity) }
        open("mw_ll_feedback") { DialogUtils.showFeedbackDialog(mActivity) }
        open("mw_ll_bind_mobile") { DialogUtils.showBindMobileDialog(mActivity, BindMobileDialog.FROM_FLOAT_HOME) }
        // The empty callback means nothing extra runs after a recharge from here.
        open("mw_ll_plat_coin") { DialogUtils.showPlatCoinRechargeDialog(mActivity) { } }
        setClickListener("mw_ll_kf") { DialogUtils.showKfDialog(mActivity) }
    }

    override fun initData() {
    }

    /**
     * 打开子页面并关闭首页，子页面返回时会重新打开首页
     */
    private fun open(viewIdName: String, block: () -> Unit) {
        // block() runs before the dismissal, so the target dialog is requested while this one is
        // still attached.
        setClickListener(viewIdName) {
            block()
            dismissAllowingStateLoss()
        }
    }
}
