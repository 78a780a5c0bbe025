/*
 * Shows a non-cancelable dialog whose only button dismisses it and then calls AppUtils.exitGame(),
 * so the player can leave the game but cannot go back to it.
 */
package com.belnotra.sysdk.ui.login

import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.AppUtils

/**
 *@Description:停服提示弹框，只能退出游戏
 */
class CloseServiceDialog : BaseDialog() {

    override val styleName: String = "mw_style_dialog_custom"

    override fun getLayoutName(): String = "mw_close_service"

    override fun getCancelAble(): Boolean = false

    override fun initView() {
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") {
            dismissAllowingStateLoss()
            AppUtils.exitGame()
        }
    }

    override fun initData() {
    }
}
