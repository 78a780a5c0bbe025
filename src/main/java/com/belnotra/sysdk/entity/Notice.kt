/*
 * Immutable title, content and add_time text, every field a required non-null String.
 */
package com.belnotra.sysdk.entity

data class Notice(
    val title: String,
    val content: String,
    val add_time: String
)
