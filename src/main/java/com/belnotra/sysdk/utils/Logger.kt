/*
 * Writes log messages only while Config.LOG_ENABLE is on; d and e use the fixed TAG, while i takes
 * a tag from the caller.
 */
package com.belnotra.sysdk.utils

import android.util.Log
import com.belnotra.sysdk.common.Config

object Logger {
    const val TAG = "BelnoTraSDK"

    @JvmStatic
    fun d(msg: String) {
        if (Config.LOG_ENABLE) {
            Log.d(TAG, msg)
        }
    }

    @JvmStatic
    fun e(msg: String) {
        if (Config.LOG_ENABLE) {
            Log.d(TAG, msg)
        }
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        if (Config.LOG_ENABLE) Log.i(tag, msg)
    }

}
