/*
 * Receives the server's URL map once it has been fetched.
 */
package com.belnotra.sysdk.http.callback

import com.belnotra.sysdk.entity.MapEntity

interface PayUrlCallback {
    fun onGetPayUrl(entity: MapEntity)
}
