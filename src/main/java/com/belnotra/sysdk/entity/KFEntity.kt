/*
 * Immutable holder of four contact strings, each nullable so any may be absent.
 */
package com.belnotra.sysdk.entity

data class KFEntity(
    val qq: String?,
    val mobile: String?,
    val wechat: String?,
    val work_time: String?
)
