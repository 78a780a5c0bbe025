/*
 * Immutable Serializable pair of a non-null id string and token string.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

data class SetPwdEntity(
    val id: String,
    val token: String
) : Serializable
