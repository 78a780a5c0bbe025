/*
 * Immutable Serializable record of a card's goods, price, currency-grant and timestamp fields; the
 * two type checks read cards_type, and both return false for any value other than 1 or 2.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

data class SMCEntity(
    val id: String,
    val goods_name: String,
    val expire_time: String,
    val description: String,
    val content: String,
    val price: String,
    val create_time: Long,
    val update_time: Long,
    /**
     * 是否显示
     */
    val is_show: Int,
    val operator_user_id: String,
    val is_del: String,
    /**
     * 周卡,月卡类型（ 1周卡 ， 2月卡）
     */
    val cards_type: Int,
    val first_send_currency: Int,
    val day_send_currency: Int,
    val amounts: String
) : Serializable {

    /**
     * This is an exact integer match, and cards_type is not range-checked anywhere in this class.
     */
    fun isMonthType(): Boolean {
        return this.cards_type == 2
    }

    fun isWeekType(): Boolean {
        return this.cards_type == 1
    }
}
