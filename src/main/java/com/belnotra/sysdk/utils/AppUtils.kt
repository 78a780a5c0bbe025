/*
 * Hands off to other apps: it checks whether a package is installed, launches it, opens a URL, a
 * QQ chat or the dialer, and ends the game. Each method that takes a target returns early when it
 * is null or empty. The QQ and dial calls catch a failure to start the activity.
 */
package com.belnotra.sysdk.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import com.belnotra.sysdk.common.java.ContextProvider

object AppUtils {

    @JvmStatic
    fun checkAppInstalled(context: Context, packageName: String): Boolean = AppTool.checkApp(context, packageName)

    @JvmStatic
    fun isWeixinAvailable(context: Context): Boolean = checkAppInstalled(context, "com.tencent.mm")

    @JvmStatic
    fun launchApp(context: Context, packageName: String) {
        // No launch intent, because the package is absent or has no launcher activity, means
        // nothing happens.
        val intent = context.packageManager.getLaunchIntentForPackage(packageName) ?: return
        // NEW_TASK lets the intent start even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun toWeb(context: Context, url: String?) {
        if (!url.isNullOrEmpty()) AppTool.startOtherApp(context, url)
    }

    @JvmStatic
    fun toQQChat(context: Context, qq: String?) {
        if (qq.isNullOrEmpty()) return
        try {
            // When no app handles the mqqwpa URI, the exception leads to an install-QQ toast.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=$qq")))
        } catch (e: Exception) {
            ToastUtils.showToast(context, "请先安装QQ")
        }
    }

    @JvmStatic
    fun toCallPhone(context: Context, phone: String?) {
        if (phone.isNullOrEmpty()) return
        try {
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Finishes the game activity and ends the process.
     */
    @JvmStatic
    fun exitGame() {
        // The stored activity, if any, is finished first, and then the app's own process is
        // killed.
        ContextProvider.context?.finish()
        Process.killProcess(Process.myPid())
    }
}
