/*
 * Groups a PayHistoryEntity list with app_name and count, where count is a String, not a number.
 */
package com.belnotra.sysdk.entity

data class PayDataEntity(
    val app_name: String,
    val count: String,
    val list: List<PayHistoryEntity>
)
