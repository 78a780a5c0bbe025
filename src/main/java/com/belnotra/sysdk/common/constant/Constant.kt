/*
 * Shared flags and fixed codes; UserHelper.logout resets HAS_SET_PWD to true, and the five SMS
 * type values identify the purpose of a verification code.
 */
package com.belnotra.sysdk.common.constant

object Constant {

    @JvmField
    var IS_AUTO_LOGIN = true //自动登录
    @JvmField
    var HAS_SET_PWD = true //是否设置了密码

    //短信验证码类型 1注册验证码2绑定手机号验证码3解绑手机号验证码4找回密码验证码5登录验证码
    const val SMS_TYPE_REGISTER = 1 //注册
    const val SMS_TYPE_BIND_MOBILE = 2 //绑定手机号
    const val SMS_TYPE_UNBIND = 3 //解绑手机号
    const val SMS_TYPE_RECOVER_PWD = 4 //找回密码
    const val SMS_TYPE_LOGIN = 5 //验证码登录

    const val MWSY_PACKAGE_NAME = "com.shanling.mwgame"
    const val MWZS_PACKAGE_NAME = "com.shanling.mwzs"
}
