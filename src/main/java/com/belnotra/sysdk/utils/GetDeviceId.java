package com.belnotra.sysdk.utils;

import android.app.Activity;

/** Fallback device id when the IMEI cannot be read: hash of build data and ANDROID_ID. */
public class GetDeviceId {

    /**
     * Returns whatever AppTool.getAndroidId yields for this activity.
     */
    public static String getDeviceId(Activity activity) {
        return AppTool.getAndroidId(activity);
    }
}
