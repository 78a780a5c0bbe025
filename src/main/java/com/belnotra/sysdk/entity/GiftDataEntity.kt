/*
 * Groups a gift list, which may be null, with tabs and a count.
 */
package com.belnotra.sysdk.entity

data class GiftDataEntity(val list: List<GiftEntity>?, val classify: List<GiftTabEntity>, val count: Int) {
}
