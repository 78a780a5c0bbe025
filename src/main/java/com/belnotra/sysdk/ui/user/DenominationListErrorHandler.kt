/*
 * When the denomination list fails to load, turns the status text into an enabled retry button
 * that shows a failure message.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.http.exception.ApiException

/**
 * 加载面额列表失败
 */
internal class DenominationListErrorHandler(val dialog: PlatCoinRechargeDialog) :
    (ApiException) -> Unit {

    override fun invoke(e: ApiException) {
        dialog.mTvState.isEnabled = true
        dialog.mTvState.text = "加载失败，点击重新加载"
        dialog.mTvState.setOnClickListener(DenominationListRetryClickListener(this))
    }
}
