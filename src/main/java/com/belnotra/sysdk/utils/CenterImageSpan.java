/*
 * An ImageSpan whose draw override centers the image vertically on the text's middle instead of
 * resting it on the baseline.
 */
package com.belnotra.sysdk.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        // 文字在基线 y 处的垂直中心
        int centerY = (fmPaint.ascent + (fmPaint.descent + y + y)) / 2;
        // A drawable with bottom bound 30 is then drawn from 70 to 100, centered on 85. Save and
        // restore keep the translation from reaching later drawing.
        int transY = centerY - (drawable.getBounds().bottom / 2);
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
