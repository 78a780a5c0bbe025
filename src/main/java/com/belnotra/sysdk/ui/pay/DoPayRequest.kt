/*
 * Places an order for the pay dialog. invoke() builds the pay request from PayDialogActivity's
 * real amount, pay type and coupon together with the game's pay parameters, and signs it with
 * MD5Util.getMD5(params). On success it stores orderID and either loads the returned URL or, when
 * the URL is empty, queries the result at once. On error it passes the message to submitPayError.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.entity.PayEntity
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.utils.MD5Util

/**
 * 下单：params 为未加密的签名原文
 */
internal class DoPayRequest(
    private val activity: PayDialogActivity,
    private val params: String
) : (Network.Execute<PayEntity>) -> Unit {

    override fun invoke(execute: Network.Execute<PayEntity>) {
        val payParams = activity.mPayParams
        // payMode is always the literal 1. Only payType changes with the chosen method, and the
        // amount sent is mRealPayMoney rather than origPrice.
        execute.request(
            activity, RetrofitClient.api.pay(
                amount = activity.mRealPayMoney.toString(),
                serverID = payParams.serverID,
                serverNAME = payParams.serverNAME,
                roleID = payParams.roleID,
                roleNAME = payParams.roleNAME,
                productID = payParams.productID,
                productNAME = payParams.productNAME,
                payType = activity.mCurrentPayType.toString(),
                payMode = "1",
                extend = payParams.extension,
                origPrice = payParams.origPrice.toString(),
                coupon_id = activity.mCouponId,
                coupon_money = activity.mCouponMoney.toString(),
                sign = MD5Util.getMD5(params)
            )
        )
        execute.onSuccess {
            activity.mOrderId = it.orderID
            // 无支付链接（如平台币、全额抵扣）时直接查询订单结果
            if (it.url.isEmpty()) QueryPayResultRunnable(activity).run() else activity.loadPayUrl(it.url)
        }
        execute.onError { activity.submitPayError(it.msg) }
    }
}
