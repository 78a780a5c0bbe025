package com.belnotra.sysdk.utils

import android.content.Context
import android.os.Environment
import java.io.File

object FileUtils {

    @JvmStatic
    fun hasSDCard(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /**
     * DIR/mwzs/screen_capture on the SD card, else the app's own files dir; created when missing.
     */
    @JvmStatic
    fun getScreenCapturePath(context: Context): String {
        // External storage is used only when it is mounted.
        val root = if (hasSDCard()) Environment.getExternalStorageDirectory() else context.filesDir
        val dir = File(root, "mwzs" + File.separator + "screen_capture")
        // A failed mkdirs is not reported; the path is returned anyway.
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath
    }
}
