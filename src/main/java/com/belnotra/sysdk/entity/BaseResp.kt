/*
 * Generic response wrapper holding an integer status, a message, and a payload that may be null.
 */
package com.belnotra.sysdk.entity

data class BaseResp<T>(
        val status: Int,
        val msg: String,
        val data: T?
)
