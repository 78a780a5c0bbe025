/*
 * Puts a string on the system clipboard, then shows a confirmation toast.
 */
package com.belnotra.sysdk.ext

import android.content.ClipboardManager
import android.content.Context
import com.belnotra.sysdk.utils.ToastUtils

fun String?.copyToClipboard(context: Context) {
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = this
    ToastUtils.showToast(context, "已复制到粘贴板")
}
