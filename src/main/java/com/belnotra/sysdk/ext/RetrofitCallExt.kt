package com.belnotra.sysdk.ext

import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.http.exception.ThrowableHandler
import com.belnotra.sysdk.utils.Logger
import d.b_2
import d.d_2
import d.n
import java.net.SocketException

const val TAG = "APICall"

/**
 * 异步执行请求，依次回调complete与success或error
 */
inline fun <T> b_2<T>.asyncCall(
        crossinline success: (T?) -> Unit,
        crossinline error: (ApiException) -> Unit,
        crossinline complete: () -> Unit) {
    a(object : d_2<T> {

        override fun onFailure(call: b_2<T>, t: Throwable) {
            // complete runs before error or success, so callers must not rely on results inside
            // complete.
            complete()
            val apiException = ThrowableHandler.handleThrowable(t)
            // A closed-socket failure (typically a cancelled call) reports nothing to error,
            // though complete has already run.
            if (t is SocketException && t.message?.contains("Socket closed") == true) {
                return
            } else {
                error(apiException)
            }

        }


        override fun onResponse(call: b_2<T>, response: n<T>) {
            complete()
            val body = response.b
            Logger.i(TAG, "response:body():$body")
            // success() returns Unit, never null, so this branch only fires when the response body
            // is null.
            if (body == null || success(body) == null) {
                handleBodyNull()
            }
        }


        private fun handleBodyNull() {
            // A missing body is reported as code "404" with a generic server error message.
            val exception = ApiException(
                    code = "404",
                    apiMessage = "服务器异常，请稍后再试")
            error(exception)
        }

    })

}
