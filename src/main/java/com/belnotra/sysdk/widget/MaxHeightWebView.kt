/*
 * Caps the WebView's height by replacing the parent's height spec with an AT_MOST spec when
 * maxHeight is set.
 */
package com.belnotra.sysdk.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView that grows with its content up to maxHeight pixels (0 = no cap).
 */
class MaxHeightWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    var maxHeight = 0
        set(value) {
            field = value
            // requestLayout makes a new cap take effect on the next measure.
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With a cap, the parent's own height spec is not used. A cap of 800 lets the view measure
        // up to 800 even in a 500-pixel parent.
        val spec = if (maxHeight > 0) MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, spec)
    }
}
