/*
 * Builds the single ApiService on the first access to api. The OkHttp client has 15-second
 * connect, read and write timeouts and adds the logging interceptor, then ParamInterceptor.
 * Responses go through ResponseConverterFactory, so a non-success status surfaces as
 * CodeErrorException. The base URL comes from baseUrl, which prefers the app's manifest meta-data
 * over the built-in address.
 */
package com.belnotra.sysdk.http

import android.content.pm.PackageManager
import android.util.Log
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.http.gson.ResponseConverterFactory
import com.belnotra.sysdk.http.interceptor.ParamInterceptor
import com.belnotra.sysdk.http.log.Level
import com.belnotra.sysdk.http.log.LoggingInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * Client of the SDK server (ApiService).
 */
object RetrofitClient {
    private const val DEFAULT_TIMEOUT = 15L

    /** Manifest meta-data that replaces the base URL of both RetrofitClient and AppRetrofitClient. */
    private const val BASE_URL_META_DATA = "belnotra_base_url"

    private const val BASE_URL = "http://sdk.pay-host.example/"

    /** The app's belnotra_base_url meta-data, else [fallback]. */
    fun baseUrl(fallback: String): String {
        // With no context yet, the fallback address is returned. Because api is built only once,
        // whichever URL is chosen on first access is kept for the whole process.
        val context = ContextProvider.context ?: return fallback
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString(BASE_URL_META_DATA) ?: fallback
    }

    /**
     * lazy means the base URL and the interceptors are set up on the first api access only; later
     * changes to meta-data or config have no effect.
     */
    val api: ApiService by lazy {
        initRetrofit().create(ApiService::class.java)
    }

    private fun initRetrofit(): Retrofit {
        val loggingInterceptor = LoggingInterceptor.Builder()
            .loggable(Config.LOG_ENABLE)
            .setLevel(Level.BODY)
            .log(Log.INFO)
            .request("Retrofit")
            .response("Retrofit")
            .build()
        // Interceptors run in the order they are added, so the log sees each request before
        // ParamInterceptor handles it, and sees the response after it.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(ParamInterceptor())
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl(BASE_URL))
            .client(okHttpClient)
            .addConverterFactory(ResponseConverterFactory.create())
            .build()
    }
}
