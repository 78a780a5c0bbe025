package com.belnotra.sysdk.utils

/**
 * One-argument front of Logger (same switch, same tag).
 */
object LogUtils {

    @JvmStatic
    fun d(msg: String) = Logger.d(msg)

    /**
     * Only i passes the tag explicitly; d and e use Logger's one-argument forms.
     */
    @JvmStatic
    fun i(msg: String) = Logger.i(Logger.TAG, msg)

    @JvmStatic
    fun e(msg: String) = Logger.e(msg)
}
