/*
 * Listener notified when the SDK signals a switch of account.
 */
package com.belnotra.sysdk.callback

interface SwitchAccountCallback {
    fun onSwitchAccount()
}
