/*
 * Reports a payment's outcome: success, or failure with a message.
 */
package com.belnotra.sysdk.callback

interface PayCallback {
    fun onPaySuccess()
    fun onPayFail(msg: String)
}
