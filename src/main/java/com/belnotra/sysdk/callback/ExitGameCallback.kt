/*
 * Listener notified when the SDK signals that the game should exit.
 */
package com.belnotra.sysdk.callback

interface ExitGameCallback {
    fun onExitGame()
}
