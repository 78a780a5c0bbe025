/*
 * Reads device identity and build details on every access, with no caching, so later changes show
 * up. The two identifier lookups return the same eight-zero string when they have no value.
 */
package com.belnotra.sysdk.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface

/**
 * @Description 设备常量
 */
object DeviceConstant {

    /**
     * 设备ID
     */
    @JvmStatic
    val machineCode: String
        get() {
            // The repository is queried on each read, so a machine code stored after startup is
            // picked up.
            val sdkRepository = SdkRepositoryInterface.getInstance()
            val machineCode = sdkRepository.machineCode
            // TextUtils.isEmpty treats both null and "" as empty, so either case returns the
            // fallback.
            return if (!TextUtils.isEmpty(machineCode)) machineCode else "00000000"
        }

    /**
     * 设备系统版本
     */
    @JvmStatic
    val SYSTEM_VERSION: String
        get() =android.os.Build.VERSION.RELEASE

    @JvmStatic
    val MODEL: String
        get() = Build.MODEL

    @JvmStatic
    val MAKER: String
        get() = Build.MANUFACTURER

    fun getAndroid(context: Context): String {
        val androidID = Settings.System.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // Only null falls back here. An empty string from the provider is returned as is.
        return androidID ?: "00000000"
    }


}
