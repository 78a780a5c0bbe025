package com.belnotra.sysdk.http

import com.belnotra.sysdk.common.Config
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

    /** System property that replaces the base URL of both RetrofitClient and AppRetrofitClient. */
    const val BASE_URL_PROPERTY = "belnotra.sdk.base_url"

    private val BASE_URL = System.getProperty(BASE_URL_PROPERTY) ?: "http://sdk.pay-host.example/"

    val api: ApiService by lazy {
        initRetrofit().create(ApiService::class.java)
    }

    private fun initRetrofit(): Retrofit {
        val loggingInterceptor = LoggingInterceptor.Builder()
            .loggable(Config.LOG_ENABLE)
            .setLevel(Level.BODY)
            .log(4)
            .request("Retrofit")
            .response("Retrofit")
            .build()
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(ParamInterceptor())
            .build()
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(ResponseConverterFactory.create())
            .build()
    }
}
