/*
 * Global mutable switches and response-code strings shared across the SDK; UserHelper reads
 * VISITOR_MODE and UNDER_AGE_MODE after login to choose which timers start.
 */
package com.belnotra.sysdk.common

import com.belnotra.sysdk.entity.InitEntity

object Config {

    @JvmField
    var DEBUG = false
    @JvmField
    var LOG_ENABLE = false

    @JvmField
    var PAY_MODE_H5 = true //true：默认使用h5支付

    const val CODE_HTTP_RESPONSE_SUCCESS = "1"
    const val APP_CODE_HTTP_RESPONSE_SUCCESS = "200"//接口响应成功

    var IS_TO_MWSY = true

    var initEntity: InitEntity? = null
    var FORCE_REAL_NAME = false
    var UNDER_AGE_MODE = false
    var VISITOR_MODE = false
}
