/*
 * Loads pay-init data for the original price and passes it to handlePayInit. On failure it turns
 * mTvState into a retry prompt whose click calls payInit() again.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient

/**
 * 支付初始化：获取代金券、平台币余额与可用支付方式
 */
internal class PayInitRequest(
    private val activity: PayDialogActivity,
    private val sign: String
) : (Network.Execute<PayInitEntity>) -> Unit {

    override fun invoke(execute: Network.Execute<PayInitEntity>) {
        execute.request(activity, RetrofitClient.api.payInit(activity.mPayParams.origPrice.toString(), sign))
        execute.onSuccess { activity.handlePayInit(it) }
        execute.onError {
            activity.mTvState.text = "加载失败，点击重新加载"
            activity.mTvState.setOnClickListener { activity.payInit() }
        }
    }
}
