/*
 * Sets up a network call that refreshes the platform coin count for the given sign. It shows no
 * error toast or loading dialog and passes the result to its success handler.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient

internal class RefreshPlatCoinNumAction(
    val dialog: PlatCoinRechargeDialog,
    private val sign: String
) : (Network.Execute<Int>) -> Unit {

    override fun invoke(execute: Network.Execute<Int>) {
        execute.showErrorToast = false
        execute.showDialog = false
        execute.request(dialog.mActivity, RetrofitClient.api.refreshPlatCoin(sign = sign))
        execute.onSuccess(RefreshPlatCoinNumSuccess(this))
    }
}
