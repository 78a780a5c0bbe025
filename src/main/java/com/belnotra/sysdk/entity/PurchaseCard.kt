/*
 * Holds a card's image, name, receive status and expiry.
 */
package com.belnotra.sysdk.entity

data class PurchaseCard(
    val img_url: String,
    val name: String,
    val receive_status: Int,
    val expire: Long
) {
    /**
     * True only when receive_status equals 1.
     */
    val isReceive: Boolean
        get() {
            return receive_status == 1
        }
}
