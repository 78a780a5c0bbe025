package com.belnotra.sysdk.http.gson.app

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.http.gson.ResponseConverterFactory

/**
 * Converter of the app API (AppApiService), whose success status is "200".
 */
class AppConverterFactory private constructor() : ResponseConverterFactory(Config.APP_CODE_HTTP_RESPONSE_SUCCESS) {

    /**
     * The same envelope check as the parent, only with the app API's success code.
     */
    companion object {
        @JvmStatic
        fun create(): AppConverterFactory = AppConverterFactory()
    }
}
