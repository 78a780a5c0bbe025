/*
 * Carries one payment denomination: an id, an amount and a discount.
 */
package com.belnotra.sysdk.entity

data class DenominationEntity(val id: String, val amount: Float, val discount: Float)
