/*
 * Routes a message to the java.util.logging logger named by the tag. Android's INFO priority maps
 * to Level.INFO, and every other priority, including DEBUG and ERROR, maps to WARNING.
 */
package com.belnotra.sysdk.http.log;

import android.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Forwards log messages to java.util.logging. */
public class HttpLog {

    public HttpLog() {
        throw new UnsupportedOperationException();
    }

    public static void log(int priority, String tag, String message) {
        final Logger logger = Logger.getLogger(tag);
        switch (priority) {
            case Log.INFO:
                logger.log(Level.INFO, message);
                break;
            default:
                logger.log(Level.WARNING, message);
                break;
        }
    }
}
