/*
 * Holds one Activity in a static field that attachContext overwrites; UserInfoDao reads it on SDK
 * 30 and above.
 */
package com.belnotra.sysdk.common.java;

import android.annotation.SuppressLint;
import android.app.Activity;

public class ContextProvider {
    public ContextProvider() {
    }
    @SuppressLint("StaticFieldLeak")
    public static Activity context = null;

    public static void attachContext(Activity context) {
        ContextProvider.context = context;
    }

}
