package com.belnotra.sysdk.entity

/**
 * Red points of the float button: newest activity, voucher and gift ids; a status of 1 means unread.
 */
data class RedPointNewEntity(
    var new_activity_id: Int,
    var new_activity_status: Int,
    var new_voucher_id: Int,
    var new_voucher_status: Int,
    var new_package_id: Int
) {
    fun readActivity() {
        new_activity_status = 0
    }

    /**
     * A gift counts by id alone. Any package id above 0 shows the point.
     */
    fun hasNewInfo(): Boolean = new_activity_status == 1 || new_voucher_status == 1 || new_package_id > 0
}
