/*
 * Builds a fixed-height title bar as one RelativeLayout, with a bold title centred on the parent
 * and two TextView buttons pinned to the start and end edges. The constructor creates every child
 * once and keeps the two buttons in final fields. Callers therefore attach click handlers
 * afterwards through the two setters, in any order and at any time. When showBack is false, the
 * back button is still created and only hidden, so setOnBackListener works in both cases.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;

/**
 * Page title bar: the title in the middle, a close button at the end and, when asked for, a back
 * button at the start.
 */
public class ToolbarView extends RelativeLayout {
    private final TextView backView;
    private final TextView closeView;

    public ToolbarView(Context context, String title, FunSizeAdapter adapter, boolean showBack) {
        super(context);
        // The bar's height is the adapter's realSize of 120 and its width fills the parent; the
        // children's sizes come from the same adapter, so they stay in proportion to it.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adapter.realSize(120)));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor("#FF001111"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.realSizeF(34));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred on the parent rather than placed beside the buttons, so it stays in
        // the middle whether or not the back button is shown.
        titleLp.addRule(CENTER_IN_PARENT);
        addView(titleView, titleLp);

        backView = createButton(context, "<", adapter);
        LayoutParams backLp = new LayoutParams(adapter.realSize(80), LayoutParams.MATCH_PARENT);
        backLp.addRule(ALIGN_PARENT_START);
        addView(backView, backLp);
        // GONE rather than INVISIBLE takes the back button out of layout entirely; the view and
        // its field still exist, so the back listener setter never meets a null.
        backView.setVisibility(showBack ? VISIBLE : GONE);

        closeView = createButton(context, "X", adapter);
        LayoutParams closeLp = new LayoutParams(adapter.realSize(80), LayoutParams.MATCH_PARENT);
        // START and END follow the layout direction, so in a right-to-left layout the close button
        // sits on the left and the back button on the right.
        closeLp.addRule(ALIGN_PARENT_END);
        addView(closeView, closeLp);
    }

    private TextView createButton(Context context, String text, FunSizeAdapter adapter) {
        TextView button = new TextView(context);
        button.setId(FunResUtil.generateViewId());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor("#FF666666"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.realSizeF(36));
        return button;
    }

    /**
     * Each call replaces the listener set before; without one, tapping the close button does
     * nothing.
     */
    public void setOnClosedListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void setOnBackListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }
}
