/*
 * Turns any Throwable into an ApiException with a user-facing message chosen by the exception's
 * type. It also keeps the type name and raw message for diagnosis.
 */
package com.belnotra.sysdk.http.exception

import com.google.gson.JsonParseException

import android.os.NetworkOnMainThreadException
import android.util.MalformedJsonException

import com.belnotra.sysdk.utils.Logger

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

import org.json.JSONException

object ThrowableHandler {

    fun handleThrowable(e: Throwable): ApiException {
        val apiException = ApiException()
        Logger.i("processException", "processException:${e.javaClass.name}:msg:${e.message}")

        // This check must come before the socket branch. ConnectException is a SocketException, so
        // placing it later would report connection failures as timeouts.
        if (e is NetworkOnMainThreadException || e is ConnectException || e is UnknownHostException) {
            apiException.msg = "当前的网络不给力，请检查网络连接！"
        } else if (e is CodeErrorException) {
            apiException.msg = e.msg
            apiException.code = e.code
        } else if (e is JsonParseException || e is JSONException || e is ParseException || e is MalformedJsonException) {
            apiException.msg = "数据异常，请稍候再试！"
        } else if (e is SocketTimeoutException || e is SocketException) {
            apiException.msg = "网络连接超时,请稍候再试！"
        } else {
            apiException.msg = "未知错误,请稍候再试！"
        }

        // For example, a SocketTimeoutException with message timeout gives
        // SocketTimeoutException:timeout.
        apiException.originalErrMsg = "${e.javaClass.simpleName}:${e.message}"
        return apiException
    }
}
