package com.belnotra.sysdk.entity

/**
 * Response envelope without a typed payload.
 */
data class BaseHttpResponse(
    val status: Int,
    val msg: String?
)
