/*
 * Opens the platform-coin recharge dialog with showSmc set and the current pay-init data. Its
 * callback refreshes the coin balance on the pay page.
 */
package com.belnotra.sysdk.ui.pay

import android.view.View

import com.belnotra.sysdk.utils.DialogUtils

/**
 * 开通省钱卡：打开平台币充值弹窗的省钱卡页
 */
internal class ToSmcClickListener(private val activity: PayDialogActivity) : (View) -> Unit {

    override fun invoke(v: View) {
        DialogUtils.showPlatCoinRechargeDialog(activity, showSmc = true, entity = activity.mPayInitEntity) {
            activity.refreshPlatCoinNum()
        }
    }
}
