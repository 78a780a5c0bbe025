/*
 * Describes one gift tab; isRead is true only when is_read equals 1.
 */
package com.belnotra.sysdk.entity

data class GiftTabEntity(val type: Int, val is_read: Int, val name: String) {
    val isRead: Boolean
        get() = is_read == 1
}
