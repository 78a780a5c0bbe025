/*
 * Carries one voucher record; its boolean flags compare the integer type, receipt and use codes
 * against 1, and isClick is mutable.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

data class Voucher(
    val id: String,
    val receive_time: Long,//领取时间
    val use_time: Long,//使用时间
    val end_time: Long,//到期时间
    val money: Int,//面额
    val order_money: Float,
    val type: Int,//类型：1 首充
    val remark: String,//说明
    val validity: String,//有效期
    val create_time: String,//发放时间
    val order_text: String,
    val type_text: String,
    val remark_text: String,
    val is_use: Int,//'是否使用'
    val is_receive: Int,//是否领取：1 是
    val game_name: String,//游戏名称
    val game_id: String,//游戏ID
    var isClick: Boolean,
    ): Serializable {
    val isFirstPayVoucher: Boolean get() = type==1
    /**
     * Receipt and use flags treat every value except 1 as false.
     */
    val isReceive: Boolean get() = is_receive == 1
    val isUse: Boolean get() = is_use == 1
}
