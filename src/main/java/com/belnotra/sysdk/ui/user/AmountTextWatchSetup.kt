/*
 * Registers the amount handler as the watcher's after-text-changed callback, passing this object
 * so the handler can reach the dialog.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.ext.TextWatchDsl

/**
 * 设置输入金额改变回调（修改金额后，去掉选中的金额）
 */
internal class AmountTextWatchSetup(val dialog: PlatCoinRechargeDialog) : (TextWatchDsl) -> Unit {

    override fun invoke(textWatchDsl: TextWatchDsl) {
        textWatchDsl.afterTextChanged(AmountAfterTextChanged(this))
    }
}
