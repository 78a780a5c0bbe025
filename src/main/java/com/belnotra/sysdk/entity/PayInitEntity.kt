/*
 * Carries the data used to set up a payment: user names, vouchers, cards, platform coin amounts
 * and the allowed pay types. Each visibility flag is recomputed on every read by checking whether
 * available_pay_type contains the matching PayDialogActivity constant, so the flags follow that
 * list.
 */
package com.belnotra.sysdk.entity

import com.belnotra.sysdk.ui.pay.PayDialogActivity
import java.io.Serializable

/**
 * Only platform_money and pay_platform_money are var, so they can change after creation while the
 * other fields stay fixed.
 */
data class PayInitEntity(
    val voucher_num: Int,
    var platform_money: Int,  // 平台币
    val nick_name: String,
    val is_card: Boolean,
    val username: String,
    val available_pay_type: List<Int>,
    val voucher_list: List<Voucher>,
    val card: List<SMCEntity>,
    var pay_platform_money: Int // 使用平台币
): Serializable {
    /**
     * 是否包含平台币支付
     */
    val platCoinVisible: Boolean
        get() = available_pay_type.contains(PayDialogActivity.PAY_TYPE_PLAT_COIN)

    /**
     * 是否包含支付宝支付
     */
    val aliVisible: Boolean
        get() = available_pay_type.contains(PayDialogActivity.PAY_TYPE_ALI)
    /**
     * 是否包含支付宝扫码支付
     */
    val aliQrVisible: Boolean
        get() = available_pay_type.contains(PayDialogActivity.PAY_TYPE_ALI_QR)
    /**
     * 是否包含微信支付
     */
    val wechatVisible: Boolean
        get() = available_pay_type.contains(PayDialogActivity.PAY_TYPE_WECHAT)
    /**
     * 是否包含微信扫码支付
     */
    val wechatQrVisible: Boolean
        get() = available_pay_type.contains(PayDialogActivity.PAY_TYPE_WECHAT_QR)

}
