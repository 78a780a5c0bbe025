package com.obmebex.sdkall.constants;

/**
 * Switches of the aggregate SDK and the channel read from the manifest.
 */
public class Constants {
    private static final Constants instance = new Constants();
    /**
     * Static and separate from the singleton's instance fields.
     */
    public static String channel;

    private boolean debug;
    private boolean logFlag;

    public static Constants getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setLogFlag(boolean logFlag) {
        this.logFlag = logFlag;
    }

    /** Logs are written in debug mode or when the log flag is set. */
    public boolean isLogOn() {
        // True when either switch is on.
        return debug || logFlag;
    }
}
