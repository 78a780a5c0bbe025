package com.belnotra.sysdk.http.interceptor

import b.d0 as Response
import b.h0.f.f as RealInterceptorChain
import b.p as FormBody
import b.s as HttpUrl
import b.t as Interceptor
import b.z as Request

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.ParamsUtils

class ParamInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.a_2): Response {
        val realChain = chain as RealInterceptorChain
        var request: Request = realChain.f
        // Only POST form bodies are rewritten; every other request passes through unchanged.
        if (request.b_4 == "POST") {
            val body = request.d
            if (body is FormBody) {
                var isAddSign = false
                val builder = FormBody.a_2(null) //创建一个FormBody.Builder
                for (i in 0 until body.a.size) {
                    val key = body.c(i)  //获取key
                    builder.a(key, HttpUrl.a(body.b_4[i], true)) //获取value
                    // A caller-supplied sign is kept as is, and no new sign is appended.
                    if (key == "sign") {
                        isAddSign = true
                    }
                }
                // Common parameters are added before the sign is computed, so the sign covers
                // them.
                builder.a("appid", SdkConstants.APP_ID) //追加公共参数
                builder.a("channel", SdkConstants.channelId) //追加公共参数
                builder.a("system", "1")
                builder.a("maker", DeviceConstant.MAKER)
                builder.a("mobile_model", DeviceConstant.MODEL)
                builder.a("sdk_version_code", "6")
                builder.a("machine_code", DeviceConstant.mathine_code)
                builder.a("system_version", DeviceConstant.SDK_VERSION)
                // 参与签名的参数，排除版本与来源字段
                val paramMap = LinkedHashMap<String, String>()
                var formBody = builder.a()
                for (i in 0 until formBody.a.size) {
                    // Excluded fields do not affect the sign. Duplicate keys keep their first
                    // position but their last value.
                    if (formBody.c(i) != "sdk_version" && formBody.c(i) != "source" && formBody.c(
                            i
                        ) != "sdk_version_code"
                    ) {
                        paramMap[formBody.c(i)] = HttpUrl.a(
                            formBody.b_4[i],
                            true
                        )
                    }
                }
                if (!isAddSign) {
                    // Reuses the same builder, so the final body holds every field with sign
                    // appended last.
                    formBody = builder.a("sign", ParamsUtils.getSign(paramMap)).a()
                }
                request = Request.a_2(request)
                    .a("POST", formBody)
                    .a()
            }
        }
        return realChain.a(request, realChain.b, realChain.c, realChain.d)
    }
}
