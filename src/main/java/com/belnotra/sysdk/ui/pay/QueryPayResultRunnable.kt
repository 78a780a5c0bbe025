/*
 * Checks once whether the current order is paid, with no loading dialog or error toast. On a paid
 * result it clears mOrderId, calls onPaySuccess and finishes the activity.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.WXPayQueryEntity
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.utils.MD5Util

/**
 * 查询订单支付结果，已支付则回调成功并关闭页面
 */
internal class QueryPayResultRunnable(private val activity: PayDialogActivity) : Runnable {

    override fun run() {
        // Without an order id, or with a finishing activity, there is nothing to query.
        val orderId = activity.mOrderId ?: return
        if (activity.isFinishing) return
        Network.request<WXPayQueryEntity> {
            showDialog = false
            showErrorToast = false
            request(activity, RetrofitClient.api.payQuery(orderId, sign = MD5Util.md5("orderID=$orderId${SdkConstants.CLIENT_KEY}")))
            onSuccess {
                // isFinishing is checked again because the activity can close while the request is
                // in flight. Clearing mOrderId first makes any later run return early.
                if (it.getPaySuccess() && !activity.isFinishing) {
                    activity.mOrderId = null
                    CallbackManager.instance.payCallback?.onPaySuccess()
                    activity.finish()
                }
            }
        }
    }
}
