package com.belnotra.sysdk.utils

import com.belnotra.sysdk.common.java.SdkConstants

object ParamsUtils {

    /**
     * MD5 of "k1=v1&k2=v2..." in the map's order with CLIENT_KEY appended.
     */
    @JvmStatic
    fun getSign(params: Map<String, String>): String {
        // There is no sorting and no URL encoding: {a=1, b=2} signs "a=1&b=2" + CLIENT_KEY, so
        // callers must pass an ordered map.
        val str = params.entries.joinToString("&") { "${it.key}=${it.value}" }
        return MD5Util.getMD5(str + SdkConstants.CLIENT_KEY)
    }
}
