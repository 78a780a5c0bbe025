/*
 * Shows the anti-addiction rules dialog. Its two text views are filled from the duration and
 * recharge notes in Config.initEntity, and the confirm view only dismisses it.
 */
package com.belnotra.sysdk.ui.real_name

import android.widget.TextView

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ui.base.BaseDialog

/**
 * 防沉迷规则弹框
 * */
class AntiAddictionNoticeDialog  : BaseDialog(){
    override fun getDialogHeight(): Int {
        // When SdkConstants.SCREEN_TYPE is 1 the height is 85% of the screen width, otherwise half
        // the screen height; a width of 1080 gives 918.
        return if (SdkConstants.SCREEN_TYPE == 1) {
            (SdkConstants.getScreenWidth() * 0.85f).toInt()
        } else {
            (SdkConstants.getScreenHeight() * 0.5f).toInt()
        }
    }

    override val styleName: String = "mw_style_dialog_custom"

    override fun getLayoutName(): String {
        return "mw_anti_addiction_notice"
    }

    override fun initView() {
        // Both notes are read with a safe call, so a null initEntity sets each text to null.
        findView<TextView>("mw_tv_play_time_content").text =
                Config.initEntity?.duration_limit_note
        findView<TextView>("mw_tv_pay_content").text =
                Config.initEntity?.recharge_limit_note
    }

    override fun initData() {
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") {
            dismissAllowingStateLoss()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): AntiAddictionNoticeDialog{
            return AntiAddictionNoticeDialog()
        }
    }
}
