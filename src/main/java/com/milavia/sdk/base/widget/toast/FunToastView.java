/*
 * Toast view that adds itself over the activity's content layout when shown and removes itself
 * after the given delay. Its sizes scale from a 1332 by 750 design size.
 */
package com.milavia.sdk.base.widget.toast;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.milavia.sdk.base.utils.FunSizeAdapter;

/**
 * A toast drawn over the activity's content, laid out against the 1332 by 750 design size and
 * removed after the time given to show.
 */
public class FunToastView extends LinearLayout {
    protected FunSizeAdapter mSizeAdapter;

    public FunToastView(Context context) {
        super(context);
        mSizeAdapter = FunSizeAdapter.obtain(1332, 750);
    }

    public void show(long durationMillis) {
        // Without an activity context there is no content layout. In that case show does nothing
        // and no removal is scheduled.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The removal runs on this view's message queue after durationMillis. dismiss does nothing
        // if the view has already been taken off.
        postDelayed(this::dismiss, durationMillis);
    }

    public void dismiss() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }
}
