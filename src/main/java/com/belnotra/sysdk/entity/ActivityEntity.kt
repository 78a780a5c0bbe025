/*
 * Serializable activity record whose read flag is its only mutable field.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

data class ActivityEntity(
    val id: String,
    val title: String,
    val add_time: String,
    val start_time: String,
    val level: Int,
    private var is_read: Int,
    val content: String,
    val end_time: String
) : Serializable {
    /**
     * Only the value 1 counts as read; any other integer means unread.
     */
    val isRead: Boolean
        get() = is_read == 1

    fun is_read(): Int {
        return is_read
    }

    fun set_read(is_read: Int) {
        this.is_read = is_read
    }
}
