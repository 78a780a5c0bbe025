/*
 * Carries the same three fields as Notice plus id and qq, all five non-null strings.
 */
package com.belnotra.sysdk.entity

data class NoticeEntity(
    val id: String,
    val title: String,
    val qq: String,
    val content: String,
    val add_time: String
)
