/*
 * Shows short messages as overlay toasts on the current activity. Each static method builds a new
 * FPToast on the UI thread and shows it: both show variants draw a white card with an icon and
 * text for 2000 ms, and showTop draws a translucent dark text strip at the top for 5000 ms. The
 * private constructor makes the view fill its parent and centre its children; makeToast and
 * makeTopToast add the content and return the same view for show. Sizes go through the inherited
 * mSizeAdapter.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.toast.FunToastView;
import com.obterex.sdk.img_loader.ImgLoader;

public final class FPToast extends FunToastView {
    /**
     * Same as show(msg, true), so it uses the success icon.
     */
    public static void show(final String msg) {
        ThreadUtil.runOnUI(() -> new FPToast(FunSdk.getActivity()).makeToast(msg, true).show(2000L));
    }

    public static void show(final String msg, boolean success) {
        ThreadUtil.runOnUI(() -> new FPToast(FunSdk.getActivity()).makeToast(msg, success).show(2000L));
    }

    public static void showTop(final CharSequence msg) {
        ThreadUtil.runOnUI(() -> new FPToast(FunSdk.getActivity()).makeTopToast(msg).show(5000));
    }


    /**
     * Only the static methods can create a toast.
     */
    private FPToast(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private FunToastView makeToast(String msg, boolean result) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        addView(linearLayout);

        GradientDrawable rect = new GradientDrawable();
        rect.setShape(GradientDrawable.RECTANGLE);
        rect.setCornerRadius(mSizeAdapter.realSize(30));
        rect.setColor(Color.parseColor("#FFFFFFFF"));
        rect.setStroke(mSizeAdapter.realSize(2), Color.BLACK);
        linearLayout.setBackground(rect);
        // The card padding is 190 design units left and right and 36 top and bottom.
        linearLayout.setPadding(mSizeAdapter.realSize(190), mSizeAdapter.realSize(36), mSizeAdapter.realSize(190), mSizeAdapter.realSize(36));

        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(mSizeAdapter.realSize(47), mSizeAdapter.realSize(47));
        imgLayoutParams.setMarginEnd(mSizeAdapter.realSize(17));
        // result picks the icon: true loads the success asset, and false loads the closed one.
        if (result) {
            ImgLoader.load("android_asset://fp_res/fp__toast_icon.png").into(imageView);

        } else {
            ImgLoader.load("android_asset://fp_res/fp__toast_closed.png").into(imageView);
        }
        linearLayout.addView(imageView, imgLayoutParams);

        TextView textView = createTextView();
        // Dark text replaces the white from createTextView because the card is white.
        textView.setTextColor(Color.parseColor("#FF001111"));
        LinearLayout.LayoutParams textTvParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(textView, textTvParam);
        textView.setText(msg);
        // Overrides the pixel size from createTextView with 15 dip.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        return FPToast.this;
    }

    private FunToastView makeTopToast(CharSequence msg) {
        TextView textView = createTextView();
        // Alpha 178 of 255 gives about 70% opaque black behind the white text.
        textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
        int horiPadding = mSizeAdapter.realSize(20);
        // 120 units of vertical padding against 20 horizontal makes a tall strip.
        int verPadding = mSizeAdapter.realSize(120);
        textView.setPadding(horiPadding, verPadding, horiPadding, verPadding);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // In the horizontal container, this pins the strip to the top while it stays centred
        // horizontally.
        lp.gravity = Gravity.TOP;
        addView(textView, lp);
        textView.setText(msg);
        // The scaled size is in pixels, as in createTextView.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSizeAdapter.realSize(30));
        return FPToast.this;
    }

    private TextView createTextView() {
        TextView textView = new TextView(getContext());
        // Integer math caps the width at three quarters of scWidth(); for example, 1080 gives 810.
        textView.setMaxWidth(mSizeAdapter.scWidth() * 3 / 4);
        // Without font padding, the padding that callers set is the only space around the text.
        textView.setIncludeFontPadding(false);
        textView.setTextColor(0xFFFFFFFF);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSizeAdapter.realSizeF(30));
        return textView;
    }
}
