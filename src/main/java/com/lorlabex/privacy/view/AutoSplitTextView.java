package com.lorlabex.privacy.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * A TextView that breaks its lines at any character once the width is known, so that a long
 * word or address is not pushed whole onto the next line. The breaks go into a copy of the text,
 * so its spans (links) stay.
 */
public class AutoSplitTextView extends TextView {

    private boolean mSplitting;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (mSplitting || width <= 0 || TextUtils.isEmpty(getText())) {
            return;
        }
        CharSequence split = autoSplitText(getText(), getPaint(), width);
        if (split != null) {
            mSplitting = true;
            setText(split);
            mSplitting = false;
        }
    }

    /**
     * The text with a line break before each character that would pass the width, or null when
     * every line fits already.
     */
    private static CharSequence autoSplitText(CharSequence text, TextPaint paint, int width) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        boolean changed = false;
        float lineWidth = 0;
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c == '\n') {
                lineWidth = 0;
                continue;
            }
            float w = paint.measureText(sb, i, i + 1);
            if (lineWidth > 0 && lineWidth + w > width) {
                sb.insert(i, "\n");
                changed = true;
                lineWidth = 0;
                continue;
            }
            lineWidth += w;
        }
        return changed ? sb : null;
    }
}
