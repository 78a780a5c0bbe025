/*
 * Carries only an activity identifier, with no other fields or behavior.
 */
package com.belnotra.sysdk.entity

data class ActivityInfo(
    val id: String
) {
}
