package com.belnotra.sysdk.entity

/**
 * Recharge limits for minors, per payment and per month, by age group.
 */
data class RechargeLimit(
    val age_min: String,
    val age_max: String,
    val single_limit: String,
    val month_limit: String
)
