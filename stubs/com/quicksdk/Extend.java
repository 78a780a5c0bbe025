/* Stand-in for the Quick channel SDK, not served by any registry (see QuickSDK.java). */
package com.quicksdk;

import android.app.Activity;

/** The stand-in channel offers no extended functions. */
public class Extend {
    /** Channel type of the stand-in channel. */
    static final int CHANNEL_TYPE = 1;
    private static final Extend instance = new Extend();

    public static Extend getInstance() { return instance; }

    public boolean isFunctionSupported(int functionType) { return false; }

    public void callFunctionWithParamsCallBack(Activity activity, int functionType, BaseCallBack callBack) {
        callBack.onFailed("function " + functionType + " not supported");
    }

    public int getChannelType() { return CHANNEL_TYPE; }
}
