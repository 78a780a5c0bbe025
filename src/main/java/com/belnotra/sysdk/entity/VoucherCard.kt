/*
 * Holds a list of card entities, a voucher list and a card flag.
 */
package com.belnotra.sysdk.entity

data class VoucherCard(
    val card: List<SMCEntity>,
    val list: List<Voucher>,
    val is_card: Boolean
)
