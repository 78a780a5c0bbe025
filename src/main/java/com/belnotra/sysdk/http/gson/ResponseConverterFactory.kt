/*
 * Converts each response body in two passes over the same JSON text. The first pass reads it as
 * BaseHttpResponse and compares status with successCode; on a mismatch it throws
 * CodeErrorException with the status and message. The second pass decodes it with Gson's adapter
 * for the declared type. Subclasses change only the success code.
 */
package com.belnotra.sysdk.http.gson

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.entity.BaseHttpResponse
import com.belnotra.sysdk.http.exception.CodeErrorException
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Gson converter for BaseResp bodies: a status other than successCode is thrown as
 * CodeErrorException, so the code and message reach the caller's error block.
 */
open class ResponseConverterFactory(private val successCode: String, private val gson: Gson = Gson()) :
    Converter.Factory() {

    companion object {
        @JvmStatic
        fun create(): ResponseConverterFactory = ResponseConverterFactory(Config.CODE_HTTP_RESPONSE_SUCCESS)
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any?> { body ->
            body.use {
                val json = it.string()
                val resp = gson.fromJson(json, BaseHttpResponse::class.java)
                // The status is compared as text, so 200 becomes "200". A missing msg is passed on
                // as an empty string.
                if (resp.status.toString() != successCode) {
                    throw CodeErrorException(resp.status.toString(), resp.msg ?: "")
                }
                adapter.fromJson(json)
            }
        }
    }
}
