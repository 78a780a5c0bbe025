/*
 * Handles payment API errors by their code. One code opens a two-button prompt whose action leads
 * to real-name verification, and another opens the anti-addiction dialog. Any other code shows its
 * message as a toast.
 */
package com.belnotra.sysdk.ui.user

import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ToastUtils

internal class PayErrorHandler(val dialog: PlatCoinRechargeDialog) : (ApiException) -> Unit {

    override fun invoke(e: ApiException) {
        when (e.code) {
            "44" -> {
                DialogUtils.showCommonDialog2(
                    dialog.mActivity, "温馨提示", e.msg, "返回游戏", "去认证"
                ) { view, commonDialog -> PayRealNameClickHandler(this).invoke(view, commonDialog) }
            }
            "77" -> {
                DialogUtils.showAntiAddictionDialog(dialog.mActivity, "温馨提示", e.msg, true)
            }
            else -> {
                ToastUtils.showToast(dialog.mActivity, e.msg)
            }
        }
    }
}
