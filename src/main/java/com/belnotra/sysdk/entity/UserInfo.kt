/*
 * Carries a user's account data; the real-name checks read a mutable status that setRealName
 * overwrites in place.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

class UserInfo(
    val uid: String,
    val username: String,
    val nick_name: String,
    var mobile: String?,
    val token: String,
    val game_name: String,
    val list: List<SmallUsername>,
    val set_password: SetPwdEntity?,
    var  real_name_status:Int?, //实名认证状态（0：通过，1：审核中）
    val age:Int,
): Serializable {
    /**
     * True for null or any status other than 0 and 1.
     */
    fun isNotRealName(): Boolean = real_name_status != 0 && real_name_status != 1
    fun isRealName(): Boolean = real_name_status == 0
    fun isRealNaming(): Boolean =real_name_status == 1
    fun setRealName(status: Int) = status.let { real_name_status = it }

}
