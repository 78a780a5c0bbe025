/*
 * Checks whether read-external-storage permission is currently granted. It only checks and never
 * asks the user for it.
 */
package com.belnotra.sysdk.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat

object PermissionUtils {

    @JvmStatic
    fun hasReadStoragePermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
}
