package com.belnotra.sysdk.utils

/**
 * Millisecond front of TimeUtils.formatDate, which takes seconds.
 */
object DateFormatUtils {

    /**
     * Integer division drops the sub-second part: 1500 ms becomes 1 s.
     */
    @JvmStatic
    fun formatTimeStamp(timeMillis: Long, pattern: String): String =
        TimeUtils.formatDate(pattern, timeMillis / 1000)
}
