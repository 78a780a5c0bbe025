package com.belnotra.sysdk.manager

import android.app.Activity

/**
 * Stack of the SDK's own activities (pay pages).
 */
object ActivityManager {

    /**
     * Holds strong references, so every add needs a matching remove or the activity stays
     * reachable.
     */
    private val activities = ArrayList<Activity>()

    @JvmStatic
    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    @JvmStatic
    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Finishes every open activity of the given class name.
     */
    @JvmStatic
    fun finishActivity(className: String) {
        // Matches the exact runtime class name, so subclasses are not finished. Finished
        // activities stay listed until they are removed.
        activities.filter { it.javaClass.name == className }.forEach { it.finish() }
    }
}
