/*
 * Reports whether SDK init succeeded, or failed with a message.
 */
package com.belnotra.sysdk.http.callback

interface InitCallback {
    fun onSuccess()
    fun onFailed(msg: String)
}
