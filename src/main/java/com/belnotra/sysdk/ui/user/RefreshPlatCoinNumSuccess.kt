/*
 * Writes a fetched balance into the dialog's pay-init entity, when it is loaded, and into the
 * balance label.
 */
package com.belnotra.sysdk.ui.user

/**
 * 刷新平台币余额成功，更新弹窗中的余额
 */
internal class RefreshPlatCoinNumSuccess(private val action: RefreshPlatCoinNumAction) : (Int) -> Unit {

    override fun invoke(num: Int) {
        action.dialog.mPayInitEntity?.platform_money = num
        action.dialog.mTvPlatCoinNum.text = "平台币余额：${num}"
    }
}
