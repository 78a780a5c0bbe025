package com.belnotra.sysdk.http

import android.app.Activity
import com.belnotra.sysdk.entity.MapEntity
import com.belnotra.sysdk.http.callback.PayUrlCallback

/**
 * Fetches the server's URL map (H5 pay page, pay query, role report).
 */
object PayUrlManager {

    @JvmStatic
    fun getPayUrl(activity: Activity, callback: PayUrlCallback) {
        // No failure block is set, so PayUrlCallback only ever hears of success.
        Network.request<MapEntity> {
            onSuccess { callback.onGetPayUrl(it) }
            request(activity, RetrofitClient.api.getUrlMap())
        }
    }
}
