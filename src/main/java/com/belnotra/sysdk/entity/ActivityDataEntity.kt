/*
 * Groups an activity list, a separate top list, a count and a string exposed through is_new_id().
 */
package com.belnotra.sysdk.entity

data class ActivityDataEntity(
    val list: List<ActivityEntity>?,
    val top: List<ActivityEntity>?,
    val count: Int,
    private val is_new_id: String
) {
    fun is_new_id(): String {
        return is_new_id
    }
}
