/*
 * OkHttp interceptor that rewrites POST form requests. It copies the original fields, appends
 * common app and device parameters, and adds a sign computed over the combined fields unless the
 * caller already sent one. Other methods and non-form bodies pass through unchanged.
 */
package com.belnotra.sysdk.http.interceptor

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.ParamsUtils

class ParamInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request: Request = chain.request()
        if (request.method() == "POST") {
            val body = request.body()
            if (body is FormBody) {
                // Records whether the caller supplied a sign. If so, the common fields are still
                // appended but no new sign is computed.
                var hasSign = false
                val builder = FormBody.Builder() //创建一个FormBody.Builder
                for (i in 0 until body.size()) {
                    val key = body.name(i)  //获取key
                    builder.add(key, body.value(i)) //获取value
                    if (key == "sign") {
                        hasSign = true
                    }
                }
                builder.add("appid", SdkConstants.APP_ID) //追加公共参数
                builder.add("channel", SdkConstants.getChannelId()) //追加公共参数
                builder.add("system", "1")
                builder.add("maker", DeviceConstant.MAKER)
                builder.add("mobile_model", DeviceConstant.MODEL)
                builder.add("sdk_version_code", "6")
                builder.add("machine_code", DeviceConstant.machineCode)
                builder.add("system_version", DeviceConstant.SYSTEM_VERSION)
                // 参与签名的参数，排除版本与来源字段
                val paramMap = LinkedHashMap<String, String>()
                var formBody = builder.build()
                for (i in 0 until formBody.size()) {
                    if (formBody.name(i) != "sdk_version" && formBody.name(i) != "source" && formBody.name(
                            i
                        ) != "sdk_version_code"
                    ) {
                        paramMap[formBody.name(i)] = formBody.value(i)
                    }
                }
                if (!hasSign) {
                    // This adds to the same builder, so the rebuilt body holds every original and
                    // common field plus sign.
                    formBody = builder.add("sign", ParamsUtils.getSign(paramMap)).build()
                }
                request = request.newBuilder()
                    .method("POST", formBody)
                    .build()
            }
        }
        return chain.proceed(request)
    }
}
