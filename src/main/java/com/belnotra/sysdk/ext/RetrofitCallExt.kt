/*
 * Wraps Retrofit's enqueue so callers pass lambdas instead of writing a Callback. On both paths
 * complete runs first, then success or error runs.
 */
package com.belnotra.sysdk.ext

import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.http.exception.ThrowableHandler
import com.belnotra.sysdk.utils.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketException

const val TAG = "APICall"

/**
 * 异步执行请求，依次回调complete与success或error
 */
inline fun <T> Call<T>.asyncCall(
        crossinline success: (T) -> Unit,
        crossinline error: (ApiException) -> Unit,
        crossinline complete: () -> Unit) {
    // The lambdas are crossinline because they are called inside this anonymous Callback, not in
    // the inlined body.
    enqueue(object : Callback<T> {

        override fun onFailure(call: Call<T>, t: Throwable) {
            complete()
            val apiException = ThrowableHandler.handleThrowable(t)
            // A closed-socket failure returns without calling error, but complete has already run
            // by this point.
            if (t is SocketException && t.message?.contains("Socket closed") == true) {
                return
            } else {
                error(apiException)
            }

        }


        override fun onResponse(call: Call<T>, response: Response<T>) {
            complete()
            val body = response.body()
            Logger.i(TAG, "response:body():$body")
            // success returns Unit, which is never null. Only a null body, as Retrofit gives for a
            // non-2xx response, reaches handleBodyNull.
            if (body == null || success(body) == null) {
                handleBodyNull()
            }
        }


        private fun handleBodyNull() {
            val exception = ApiException(
                    code = "404",
                    msg = "服务器异常，请稍后再试")
            error(exception)
        }

    })

}
