/*
 * Shows long-duration toasts from any context, either at the default position or centered on
 * screen.
 */
package com.belnotra.sysdk.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast

object ToastUtils {

    @JvmStatic
    fun showCenterToast(context: Context, msg: CharSequence){
        Toast.makeText(context, msg, Toast.LENGTH_LONG).apply {
            // Gravity must be set before show(), and zero offsets keep the toast exactly centered.
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }

    @JvmStatic
    fun showToast(context: Context, msg: CharSequence){
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
}
