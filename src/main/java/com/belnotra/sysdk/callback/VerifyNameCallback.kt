/*
 * Reports the verify-name dialog's outcome: success, or failure with a message.
 */
package com.belnotra.sysdk.callback

interface VerifyNameCallback {
    fun onVerifyNameSuccess()
    fun onVerifyNameFail(msg: String)
}
