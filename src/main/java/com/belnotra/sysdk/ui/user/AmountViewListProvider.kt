/*
 * Returns a new, empty list of amount selection views on every call.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.widget.PlatCoinAmountSelectView

internal object AmountViewListProvider : () -> ArrayList<PlatCoinAmountSelectView> {

    override fun invoke(): ArrayList<PlatCoinAmountSelectView> {
        return ArrayList()
    }
}
