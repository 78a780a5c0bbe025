/*
 * Recomputes the amount to pay whenever the amount field's text changes, first clearing any preset
 * amount selection, and adds the selected card's price when a card is chosen.
 */
package com.belnotra.sysdk.ui.user

import android.text.Editable

import com.belnotra.sysdk.ext.visible

internal class AmountAfterTextChanged(private val setup: AmountTextWatchSetup) :
    (Editable?) -> Unit {

    override fun invoke(editable: Editable?) {
        val dialog = setup.dialog
        dialog.resetAllSelectAmountView()

        val amountInputText = editable?.toString()?.trim()
        // Blank or unparseable input counts as zero, so typing "50" with a card priced 10 gives a
        // total of 60.0.
        val amount = amountInputText?.toFloatOrNull() ?: 0.0f
        dialog.mDenomination = amount
        dialog.mNeedPayAmount = if (dialog.mSelectCardEntity != null) {
            dialog.mSelectCardEntity!!.price.toFloat() + dialog.mDenomination
        } else {
            dialog.mDenomination
        }
        // Without a card the total is shown truncated to a whole number, and with a card it keeps
        // its decimal form.
        dialog.mTvPlatCoinNeedPayAmount.text = if (dialog.mSelectCardEntity == null) {
            "¥${dialog.mNeedPayAmount.toInt()}元"
        } else {
            "¥${dialog.mNeedPayAmount}元"
        }
        if (dialog.mSelectCardEntity != null) {
            dialog.mwTvPaySmcTips.visible()
            dialog.mwTvPaySmcTips.text =
                "省钱卡费用￥${dialog.mSelectCardEntity?.price}同订单支付"
        }
    }
}
