package com.belnotra.sysdk.entity

/**
 * Red point of one activity (get_activity_info).
 */
data class RedPointEntity(
    val id: String,
    var is_new: Int
) {
    /**
     * Only exactly 1 counts as new. Any other value reads as seen.
     */
    fun isNew(): Boolean = is_new == 1
}
