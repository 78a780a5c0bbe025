/*
 * Carries an order status and a URL, and treats statuses 1 and 2 as paid.
 */
package com.belnotra.sysdk.entity

data class WXPayQueryEntity(
    val order_status: Int,
    val url: String
) {
    fun getPaySuccess() = order_status == 1 || order_status == 2
}
