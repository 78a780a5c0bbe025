/*
 * Debounces taps for each view. clickEnable keeps each view's last accepted click time in a weak
 * map and rejects another click within 600 ms. clickListener wraps a typed lambda in
 * OnLazyClickListener.
 */
package com.belnotra.sysdk.ext

import android.view.View
import android.os.SystemClock
import java.util.WeakHashMap

/** Clicks on one view closer than this are dropped. */
private const val CLICK_DELAY = 600L

private val lastClickTimes = WeakHashMap<View, Long>()

fun clickEnable(v: View): Boolean {
    val now = SystemClock.elapsedRealtime()
    if (now - (lastClickTimes[v] ?: 0L) < CLICK_DELAY) return false
    lastClickTimes[v] = now
    return true
}

@Suppress("UNCHECKED_CAST")
fun <T : View> T.clickListener(onClick: (T) -> Unit) {
    setOnClickListener(object : OnLazyClickListener {
        override fun onLazyClick(v: View) = onClick(v as T)
    })
}
