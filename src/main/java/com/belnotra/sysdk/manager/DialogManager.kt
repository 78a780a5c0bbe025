package com.belnotra.sysdk.manager

import com.belnotra.sysdk.ui.base.BaseDialog

/**
 * SDK dialogs currently shown, in show order.
 */
object DialogManager {

    /**
     * Holds strong references, so each added dialog must be removed once closed.
     */
    private val dialogs = ArrayList<BaseDialog>()

    fun addBaseDialog(dialog: BaseDialog) {
        dialogs.add(dialog)
    }

    fun removeBaseDialog(dialog: BaseDialog) {
        dialogs.remove(dialog)
    }
}
