package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * Row of icons for the other login ways of a login page.
 */
public class ThirdView {
    private final FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
    private LinearLayout layout;

    public LinearLayout createView(Context context) {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    /**
     * Adds one icon and returns it, so a page can anchor a tip to it.
     */
    public View addThird(String iconUrl, int gravity, View.OnClickListener listener) {
        ImageView icon = new ImageView(layout.getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImgLoader.load(iconUrl).into(icon);
        icon.setOnClickListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(funSizeAdapter.realSize(80), funSizeAdapter.realSize(80));
        lp.gravity = gravity;
        lp.setMarginStart(funSizeAdapter.realSize(20));
        lp.setMarginEnd(funSizeAdapter.realSize(20));
        layout.addView(icon, lp);
        return icon;
    }
}
