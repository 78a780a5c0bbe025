/*
 * Process-wide mutable settings. App ID, client key, screen type and the two pay URLs are static
 * fields that start empty, with screen type 0 meaning unset. The three getters do not cache: they
 * work out the channel and the screen size on every call from ContextProvider.context.
 */
package com.belnotra.sysdk.common.java;

import com.belnotra.sysdk.utils.ChannelUtils;
import com.belnotra.sysdk.utils.ScreenUtils;

public class SdkConstants {
    public static String APP_ID = "";
    public static String CLIENT_KEY = "";
    /** 0 unset, 1 landscape, 2 portrait */
    public static int SCREEN_TYPE;
    public static String PAY_CENTER_URL = "";
    public static String PAY_QUERY_URL = "";

    public static String getChannelId() {
        return ChannelUtils.getChannel(ContextProvider.context);
    }

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth(ContextProvider.context);
    }

    public static int getScreenHeight() {
        return ScreenUtils.getScreenHeight(ContextProvider.context);
    }
}
