/*
 * Tracks account cancellation: status 1 means applied when expire_time is positive, and checking
 * when it is zero or below.
 */
package com.belnotra.sysdk.entity

data class CancelAccountEntity(var cancel_status: Int, var expire_time: Long) {
    val cancelApply get() = cancel_status == 1 && expire_time > 0L
    val cancelChecking get() = cancel_status == 1 && expire_time <= 0L
    fun setCancelApply() {
        cancel_status = 1
        expire_time = 604800L // 7天后过期
    }

    fun setCancelChecking() {
        cancel_status = 1
        expire_time = 0
    }

    fun setNormal() {
        // expire_time is kept, but both flags need status 1, so both now read false.
        cancel_status = 0
    }
}
