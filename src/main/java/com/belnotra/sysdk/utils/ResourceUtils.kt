/*
 * Each public lookup passes its resource type to getId, so a name only matches within the type
 * asked for. The recharge dialog finds its drawables this way.
 */
package com.belnotra.sysdk.utils

import android.content.Context

/**
 * Looks resources up by name in the host app's package; 0 when the name is unknown.
 */
object ResourceUtils {

    @JvmStatic
    fun getLayoutId(context: Context, name: String): Int = getId(context, name, "layout")

    @JvmStatic
    fun getViewId(context: Context, name: String): Int = getId(context, name, "id")

    @JvmStatic
    fun getStyleId(context: Context, name: String): Int = getId(context, name, "style")

    @JvmStatic
    fun getDrawableId(context: Context, name: String): Int = getId(context, name, "drawable")

    @JvmStatic
    fun getColorId(context: Context, name: String): Int = getId(context, name, "color")

    /**
     * The search uses context.packageName, so the resource must be in the running app's package.
     */
    private fun getId(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)
}
