/*
 * Pairs a nullable KaiFuEntity list with an Int count stored separately, not computed from the
 * list.
 */
package com.belnotra.sysdk.entity

data class KaiFuDataEntity(
    val list: List<KaiFuEntity>?,
    val count: Int
)
