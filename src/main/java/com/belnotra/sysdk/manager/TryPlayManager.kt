package com.belnotra.sysdk.manager

import android.os.Handler
import android.os.Looper
import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.utils.DialogUtils

/**
 * Visitor mode: once the try-play time is used up the player must verify the real name.
 */
object TryPlayManager {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Does nothing if there is no current context or no small account when the time runs out.
     */
    private val timeOut = Runnable {
        val activity = ContextProvider.context ?: return@Runnable
        val small = UserHelper.smallUserInfo ?: return@Runnable
        DialogUtils.showRealNameDialog(activity, SmallUsername(small.app_uid, small.username), RealNameDialog.FROM_LOGIN, false)
    }

    /**
     * @param duration remaining try-play time in minutes
     */
    fun startTryPlayCountdown(duration: Int) {
        // Only the latest countdown can fire; an earlier one is cancelled here.
        release()
        // Minutes to milliseconds as a Long, for example 30 minutes gives 1800000.
        handler.postDelayed(timeOut, duration * 60 * 1000L)
    }

    fun release() {
        handler.removeCallbacks(timeOut)
    }
}
