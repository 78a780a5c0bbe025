/*
 * Immutable record of one server entry: start_time is a Long, all other fields are non-null
 * strings.
 */
package com.belnotra.sysdk.entity

data class KaiFuEntity(
    val server_id: String,
    val server_name: String,
    val start_time: Long,
    val ymd: String,
    val hi: String
)
