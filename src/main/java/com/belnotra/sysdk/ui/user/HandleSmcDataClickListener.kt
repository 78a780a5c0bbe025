/*
 * Applies the adapter's savings card choice to the recharge dialog on click. It clears or sets the
 * selected card, updates the card labels and recomputes the amount to pay. The total is the typed
 * amount, or the stored denomination (discounted when a discount is set), plus the card price when
 * a card is selected. Both branches then switch the view from the card panel back to the coin
 * panel.
 */
package com.belnotra.sysdk.ui.user

import android.view.View

import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.invisible
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.ui.adapter.SmcAdapter

/**
 * SMC数据处理点击监听器
 */
internal class HandleSmcDataClickListener(
    private val smcAdapter: SmcAdapter,
    private val payInit: PayInitEntity,
    private val dialog: PlatCoinRechargeDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (!smcAdapter.isSelect()) {
            // 取消选择省钱卡
            dialog.mSelectCardEntity = null
            dialog.mTvSaveMoney.gone()
            dialog.mTvToSmc.visible()

            dialog.mwTvPaySmcTips.gone()

            // Typed text is parsed as an integer and replaces the denomination, and otherwise the
            // stored denomination is used.
            val amount = dialog.mEtAmount.text
            if (amount.isNotEmpty()) {
                val amountInt = dialog.mEtAmount.text.toString().toInt()
                dialog.mDenomination = amountInt.toFloat()
                dialog.mNeedPayAmount = dialog.mDenomination

                dialog.mTvPlatCoinNeedPayAmount.text = "¥${dialog.mNeedPayAmount.toInt()}元"
            } else {
                // A positive discount scales the denomination by mDiscount divided by 10, while
                // zero or less leaves it unchanged.
                dialog.mNeedPayAmount = if (dialog.mDiscount > 0) {
                    dialog.mDenomination * (dialog.mDiscount / 10)
                } else {
                    dialog.mDenomination
                }
                dialog.mTvPlatCoinNeedPayAmount.text = "¥${dialog.mNeedPayAmount}元"
            }
        } else {
            // selectPosition is used directly as an index into payInit.card, so the adapter's
            // positions must match that list.
            val entity = payInit.card[smcAdapter.selectPosition]

            // Week and month cards get a fixed label, and any other card shows its
            // first_send_currency as the amount saved.
            if (entity.isWeekType()) {
                dialog.mTvSaveMoney.text = "已选择周卡"
            } else if (entity.isMonthType()) {
                dialog.mTvSaveMoney.text = "已选择月卡"
            } else {
                dialog.mTvSaveMoney.text = "已省¥${entity.first_send_currency}元"
            }
            // 选择省钱卡
            dialog.mTvSaveMoney.visible()
            dialog.mTvToSmc.gone()
            dialog.mSelectCardEntity = entity

            val amount = dialog.mEtAmount.text
            if (amount.isNotEmpty()) {
                val amountInt = dialog.mEtAmount.text.toString().toInt()
                dialog.mDenomination = dialog.mEtAmount.text.toString().toFloat()
                // The card price is added to the typed amount, so a typed 50 with a price of 10
                // gives 60.0.
                dialog.mNeedPayAmount = entity.price.toFloat() + amountInt
            } else {
                if (dialog.mDiscount > 0) {
                    dialog.mNeedPayAmount =
                        entity.price.toFloat() + dialog.mDenomination * (dialog.mDiscount / 10)
                } else {
                    dialog.mNeedPayAmount = entity.price.toFloat() + dialog.mDenomination
                }
            }
            dialog.mTvPlatCoinNeedPayAmount.text = "¥${dialog.mNeedPayAmount}元"

            if (entity.isWeekType()) {
                dialog.mTvSmcSelectType.text = "已选择周卡"
            } else if (entity.isMonthType()) {
                dialog.mTvSmcSelectType.text = "已选择月卡"
            } else {
                dialog.mTvSmcSelectType.text = "已省¥${entity.first_send_currency}元"
            }
            dialog.mwTvPaySmcTips.visible()
            dialog.mwTvPaySmcTips.text = "省钱卡费用￥${entity.price}同订单支付"
        }
        // Each branch ends here. The coin content is shown and the card content is hidden, and
        // invisible keeps the card content's layout space.
        dialog.mLlPayCoinContent.visible()
        dialog.mLlSmcContent.invisible()
        dialog.mTvTitle.text = "充值平台币"
    }
}
