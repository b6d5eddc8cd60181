package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;

/**
 * Rounded card with a soft shadow: the shadow colour shows below the content by dy and at the
 * sides by dx.
 */
public class ShadowViewCard extends RelativeLayout {

    public ShadowViewCard(Context context, int radius, int dx, int dy, int shadowColor) {
        super(context);
        GradientDrawable shadow = new GradientDrawable();
        shadow.setShape(GradientDrawable.RECTANGLE);
        shadow.setCornerRadius(radius);
        shadow.setColor(shadowColor);
        setBackground(shadow);
        setPadding(dx, 0, dx, dy);
    }
}
