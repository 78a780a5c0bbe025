/*
 * Builds, on first use, one Retrofit instance for AppApiService with 15-second timeouts, a logging
 * interceptor, ParamInterceptor and AppConverterFactory, and exposes the generated API.
 */
package com.belnotra.sysdk.http

import android.util.Log
import okhttp3.OkHttpClient
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.http.gson.app.AppConverterFactory
import com.belnotra.sysdk.http.interceptor.ParamInterceptor
import com.belnotra.sysdk.http.log.Level
import com.belnotra.sysdk.http.log.LoggingInterceptor
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object AppRetrofitClient {
    private const val DEFAULT_TIMEOUT = 15L
    private const val TAG = "Retrofit"
/**
 * Chosen once when the object is first loaded, so changing Config.DEBUG later does not switch
 * hosts.
 */
private val BASE_URL = if (Config.DEBUG) "https://api.debug-host.example/" else "https://api.release-host.example/"
    private val retrofit: Retrofit by lazy { initRetrofit() }
    /**
     * Reading api forces retrofit, so the whole client is built on the first API call, not at
     * startup.
     */
    val api: AppApiService by lazy {
        retrofit.create(AppApiService::class.java)
    }

    private fun initRetrofit(): Retrofit {
        val loggingInterceptor =
            LoggingInterceptor.Builder()
                .loggable(Config.LOG_ENABLE)
                .setLevel(Level.BODY)
                .log(Log.INFO)
                .request("Retrofit")
                .response("Retrofit")
                .build()
        val builder = OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

        // OkHttp runs application interceptors in the order they were added, so the logger sees
        // each request before ParamInterceptor changes it.
        val clientBuilder = builder.addInterceptor(loggingInterceptor)
            .addInterceptor(ParamInterceptor())

        return Retrofit.Builder()
            .baseUrl(RetrofitClient.baseUrl(BASE_URL))
            .client(clientBuilder.build())
            .addConverterFactory(AppConverterFactory.create())
            .build()
    }
}
