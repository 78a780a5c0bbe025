/*
 * Loading dialog whose theme and layout are found by name at runtime through ResourceUtils.
 */
package com.belnotra.sysdk.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.belnotra.sysdk.utils.ResourceUtils

class LoadingDialog(private val ctx: Context, private val cancelableOnTouchOutside: Boolean = false, private val cancelable: Boolean = false):Dialog(ctx, ResourceUtils.getStyleId(ctx, "mw_style_dialog_loading")) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceUtils.getLayoutId(ctx, "mw_loading"))
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart, each time the dialog shows. Both flags default to false, so the
        // dialog cannot be dismissed unless the constructor allows it.
        setCanceledOnTouchOutside(cancelableOnTouchOutside)
        setCancelable(cancelable)
    }
}
