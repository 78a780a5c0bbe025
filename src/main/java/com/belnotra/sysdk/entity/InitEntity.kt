/*
 * Holds one configuration record as flat fields: integer switches, display strings, two nested
 * limit objects and an optional activity record. Its helper methods read single integer switches
 * as booleans, so callers can ask for features such as visitor mode or H5 payment without
 * comparing numbers themselves.
 */
package com.belnotra.sysdk.entity

/**
 * Each helper returns true only when its field equals exactly 1, so 0, 2 or -1 all count as off.
 * isRealName and isForceRealName both read name_auth_enabled and always agree. activity_info is
 * the only nullable field.
 */
data class InitEntity(
    val privacy_agreement: String,
    val update: String,
    val udpate_url: String,
    val appid: String,
    val channel: String,
    val isdisplay_buoy: String,
    val is_accelerate: Int,
    val isdisplay_ad: Int,
    val pay_mode: Int,
    val ad_pic: String,
    val ad_url: String,
    val username: String,
    val qq: String,
    val bind_mobile_enabled: Int,
    val name_auth_enabled: Int,
    val platform_money_enabled: Int,
    val register_enabled: Int,
    val jump_type: Int,
    val discount: String,
    val rebate: Int,
    val visitor_mode: Int,
    val under_age_model: Int,
    val verify_time: Int,
    val is_workday: Int,
    val closing_time: Int,
    val is_fast_forward: Int,
    val fast_forward_type: Int,
    val under_age_game_duration: Float,
    val fast_forward_base: Float,
    val try_play_duration: Float,
    val box_url: String,
    val duration_limit_note: String,
    val recharge_limit_note: String,
    val duration_limit_pram: DurationLimit,
    val recharge_limit_pram: RechargeLimit,
    val activity_info: ActivityInfo?,
) {

    /**
     * 是否是强制实名
     */
    fun isRealName(): Boolean = name_auth_enabled == 1

    /**
     * 是否开启游客模式
     */
    fun isVisitorMod(): Boolean = visitor_mode == 1

    /**
     * 是否支持未成年模式
     */
    fun isUnderAgeMod(): Boolean = under_age_model == 1

    /**
     * 是否支持加速器
     */
    fun isSupportAccelerate(): Boolean = is_fast_forward == 1

    /**
     * 是否支持H5支付
     */
    fun isH5PayMode(): Boolean = pay_mode == 1

    /**
     * 是否关闭服务
     */
    fun isCloseService(): Boolean = closing_time == 1

    /**
     * 是否强制实名
     */
    fun isForceRealName(): Boolean = name_auth_enabled == 1


    /**
     * 是否按跳转类型 1 跳转
     */
    fun isToMwsy(): Boolean = jump_type == 1
}
