/*
 * Writes debug messages under the QYSDK tag, only while Constants reports logging on.
 */
package com.obmebex.sdkall.utils;

import android.util.Log;

import com.obmebex.sdkall.constants.Constants;

public class LogUtil {
    public static final String TAG = "QYSDK";

    public static void log(String msg) {
        if (Constants.getInstance().isLogOn()) {
            Log.d(TAG, msg);
        }
    }
}
