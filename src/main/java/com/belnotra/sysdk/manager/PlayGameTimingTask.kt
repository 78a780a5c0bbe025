/*
 * Timer task that adds one to the shared play counter in PlayGameTimingManager on each run. Once
 * the counter plus the stored daily duration reaches timeLimit, it shows the anti-addiction dialog
 * and cancels the shared timer.
 */
package com.belnotra.sysdk.manager

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.LogUtils

import java.util.TimerTask

class PlayGameTimingTask : TimerTask() {

    override fun run() {
        PlayGameTimingManager.mPlayGameTime++
        val todayPlayGame =
            PlayGameTimingManager.mPlayGameTime + (UserHelper.smallUserInfo?.everyday_duration
                ?: 0)
        LogUtils.i("todayPlayGame:$todayPlayGame->timeLimit:${PlayGameTimingManager.timeLimit}")
        //玩家今日游戏时间达到限额，弹出防沉迷弹窗并停止计时
        if (todayPlayGame >= PlayGameTimingManager.timeLimit) {
            DialogUtils.showAntiAddictionDialog(
                ContextProvider.context,
                "防沉迷限制",
                "尊敬的游戏玩家：<br>您好，您今日的游戏时长已超过限额，进入<font color='#FA6400'>未成年保护模式</font>，可在<font color='#FA6400'>明日${Config.initEntity?.duration_limit_pram?.game_end}</font>之后重新获得游戏服务。"
            ) { _, dialog ->
                PlayGameTimingManager.exitGame(dialog)
            }
            // Cancelling stops later runs from showing the dialog again.
            PlayGameTimingManager.mTimer?.cancel()
        }
    }
}
