/*
 * Fetches the platform-coin balance and writes it to the label, to mPayInitEntity and to
 * mPlatCoinEnoughToPay. Separate constructor flags switch the loading dialog and the success
 * toast.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.utils.ToastUtils

/**
 * 刷新平台币余额
 */
internal class RefreshPlatCoinNumRequest(
    private val activity: PayDialogActivity,
    private val showLoadingDialog: Boolean,
    private val sign: String,
    private val showTips: Boolean
) : (Network.Execute<Int>) -> Unit {

    override fun invoke(execute: Network.Execute<Int>) {
        execute.showDialog = showLoadingDialog
        execute.request(activity, RetrofitClient.api.refreshPlatCoin(sign = sign))
        execute.onSuccess {
            activity.mTvPlatCoinNum.text = "(余额${it}元)"
            activity.mPayInitEntity.platform_money = it
            // Equal counts as enough: a balance of 10 against a price of 10 gives true.
            activity.mPlatCoinEnoughToPay = it >= activity.mRealPayMoney
            if (showTips) ToastUtils.showToast(activity, "刷新成功")
        }
    }
}
