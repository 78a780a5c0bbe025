/*
 * Holds one payment's URL, order ID and payment type, all as strings.
 */
package com.belnotra.sysdk.entity

data class PayEntity(
    val url: String,
    val orderID: String,
    val payType: String // 支付方式
)
