package com.belnotra.sysdk.entity

/**
 * Duration limit settings for weekdays and holidays.
 */
data class DurationLimit(
    val weekdays_duration: String,
    val holiday_duration: String,
    val game_start: String,
    val game_end: String
)
