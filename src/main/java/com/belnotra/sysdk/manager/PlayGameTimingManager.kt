package com.belnotra.sysdk.manager

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.MD5Util
import java.util.Timer

/**
 * Play-time limit for minors: counts minutes of this session, PlayGameTimingTask compares them
 * plus today's earlier play time with the limit.
 */
object PlayGameTimingManager {

    /**
     * One minute in ms. The first tick comes a full period after start.
     */
    private const val PERIOD = 60 * 1000L

    var mPlayGameTime = 0
    var mTimer: Timer? = null

    /** Minutes a minor may play per day. */
    val timeLimit: Float
        get() = Config.initEntity?.under_age_game_duration ?: Float.MAX_VALUE

    fun start() {
        // release runs first so that a second start never leaves two timers counting.
        release()
        mPlayGameTime = 0
        mTimer = Timer().apply { schedule(PlayGameTimingTask(), PERIOD, PERIOD) }
    }

    fun release() {
        mTimer?.cancel()
        mTimer = null
    }

    /**
     * Reports the player offline; ExitGameAction then closes the dialog and exits the game.
     */
    fun exitGame(dialog: BaseDialog) {
        val user = UserHelper.userInfo
        val small = UserHelper.smallUserInfo
        // The sign is the MD5 of the query text with CLIENT_KEY appended directly. A null user or
        // small record puts the text "null" into it.
        val sign = MD5Util.md5("appid=${SdkConstants.APP_ID}&token=${user?.token}&uid=${user?.uid}&app_uid=${small?.app_uid}${SdkConstants.CLIENT_KEY}")
        Network.request(ExitGameAction(dialog, sign))
    }
}
