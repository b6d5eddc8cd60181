/*
 * Fits a string into a TextView's box by trial layout: it wraps the text with StaticLayout at the
 * inner width, using a copy of the view's paint at falling sizes, and sets the first size whose
 * layout fits.
 */
package com.lorlabex.tools;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView helpers.
 */
public final class TvUtil {

    /**
     * Sets the text and shrinks its size, from the view's current size down, until the wrapped
     * text fits inside width x height less the view's padding.
     */
    public static void autoFitText(TextView tv, String text, int width, int height) {
        if (tv == null) {
            return;
        }
        tv.setText(text);
        // The text is already set here, so null text or a box of zero or less still updates the
        // view but keeps its text size.
        if (text == null || width <= 0 || height <= 0) {
            return;
        }
        int w = width - tv.getPaddingLeft() - tv.getPaddingRight();
        int h = height - tv.getPaddingTop() - tv.getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(tv.getPaint());
        float size = paint.getTextSize();
        // Steps down 1 px at a time: from 40 px, if the layout first fits at 37 it tries 40, 39,
        // 38 and 37 and sets 37; if nothing fits, the loop ends at the first size of 1 px or less,
        // which is set without a test.
        while (size > 1F) {
            paint.setTextSize(size);
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, w)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setIncludePad(tv.getIncludeFontPadding())
                    .build();
            if (layout.getHeight() <= h && widest(layout) <= w) {
                break;
            }
            size -= 1F;
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private static float widest(StaticLayout layout) {
        float max = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            max = Math.max(max, layout.getLineWidth(i));
        }
        return max;
    }
}
