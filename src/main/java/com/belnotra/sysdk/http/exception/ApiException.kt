/*
 * Exception carrying a string code, a display message and the raw error text. Its predicates
 * classify it by exact string match on code, and ThrowableHandler builds it from any Throwable.
 */
package com.belnotra.sysdk.http.exception

class ApiException : IllegalArgumentException {

    var code = ""

    var msg = ""

    /**
     * 原始错误消息
     */
    var originalErrMsg = ""

    /**
     * All fields default to empty strings. The superclass message is never set, so callers should
     * read msg rather than message.
     */
    constructor(code: String = "", msg: String = "", originalErrMsg: String = "") {
        this.code = code
        this.msg = msg
        this.originalErrMsg = originalErrMsg
    }

    /**
     * Token失效,请重新登陆
     */
    fun isTokenOutDate(): Boolean {
        return code == "17"
    }

    /**
     * 接口维护
     */
    fun isNotYetOpenService(): Boolean {
        return code == "30"
    }

    /**
     * 需要实名认证
     */
    fun isNeedRealName(): Boolean {
        return code == "44"
    }

    /**
     * 试玩未登陆或未实名认证，一小时后才能玩游戏
     */
    fun isSmallLoginNotRealNameOver1h(): Boolean {
        return code == "55"
    }

    /**
     * 未成年不能登陆
     */
    fun isUnderAgeCantLogin(): Boolean {
        return code == "66"
    }
}
