/*
 * Describes one gift pack; card is its only mutable field and starts null.
 */
package com.belnotra.sysdk.entity

data class GiftEntity(
    val id: String,
    val pack_name: String,
    val pack_counts: Int,
    val pack_used_counts: Int,
    val pack_logo: String,
    val pack_abstract: String,
    val pack_method: String,
    val pack_rule: String,
    val pack_notice: String,
    var card: String? = null
)
