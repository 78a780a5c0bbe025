/*
 * Sends a signed online-duration report on the main-thread Handler every PERIOD milliseconds while
 * started. start() first removes any pending run and then schedules the first report one full
 * period later. Each run posts itself again, so the loop continues until release() removes it.
 */
package com.belnotra.sysdk.manager

import android.os.Handler
import android.os.Looper
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.utils.MD5Util

/**
 * Reports the logged-in player's online time to the server at a fixed period.
 */
object ReportPlayTimeManager {

    /**
     * 5 × 60 × 1000 = 300000 ms, which is five minutes between reports.
     */
    private const val PERIOD = 5 * 60 * 1000L

    private val handler = Handler(Looper.getMainLooper())

    private val reportRunnable = object : Runnable {
        override fun run() {
            val user = UserHelper.userInfo
            val small = UserHelper.smallUserInfo
            val sign = MD5Util.md5("appid=${SdkConstants.APP_ID}&token=${user?.token}&uid=${user?.uid}&app_uid=${small?.app_uid}${SdkConstants.CLIENT_KEY}")
            RetrofitClient.api.onlineDuration(sign = sign).enqueue(OnlineDurationCallback())
            handler.postDelayed(this, PERIOD)
        }
    }

    fun start() {
        release()
        handler.postDelayed(reportRunnable, PERIOD)
    }

    fun release() {
        handler.removeCallbacks(reportRunnable)
    }
}
