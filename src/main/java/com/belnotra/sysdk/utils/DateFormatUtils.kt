package com.belnotra.sysdk.utils

/**
 * Millisecond front of TimeUtils.formatData, which takes seconds.
 */
object DateFormatUtils {

    @JvmStatic
    fun formatTimeStamp(timeMillis: Long, pattern: String): String =
        TimeUtils.formatData(pattern, timeMillis / 1000)
}
