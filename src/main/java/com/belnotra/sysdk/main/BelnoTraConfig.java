/*
 * Init options for the SDK: app ID, client key, screen type and the log flag. All four are set
 * only by the constructor and read through getters, because the class has no setters.
 */
package com.belnotra.sysdk.main;

public class BelnoTraConfig {
    private boolean logEnable;
    private String appId;
    private String clientKey;
    /** 0 unset, 1 landscape, 2 portrait */
    private int screenType;

    public BelnoTraConfig(String appId, String clientKey, int screenType, boolean logEnable) {
        this.appId = appId;
        this.clientKey = clientKey;
        this.screenType = screenType;
        this.logEnable = logEnable;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public String getAppId() {
        return appId;
    }

    public String getClientKey() {
        return clientKey;
    }

    public int getScreenType() {
        return screenType;
    }
}
