/*
 * Shows a modal message card. showView builds the dialog on the UI thread and gives it to
 * FunViewManager. initView draws a dim full-screen backdrop with a centred white card that holds
 * the message and a confirm button. The button closes the page by the same group and page id that
 * the constructor registers.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * Modal message with one button that closes it.
 */
public class FPDialog extends FunViewGroup<FPDialog> {
    private static final String PAGE_ID = "fp-dialog";
    /**
     * All sizes in this class are values on a 1332 × 750 design canvas, converted to real pixels
     * by this adapter.
     */
    private final FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);

    public FPDialog(Context context, String msg) {
        super(context);
        super.setAxureSize(1332, 750);
        // The group and page id must match the closeView call in initView, or the confirm button
        // would not find this dialog.
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        initView(msg);
    }

    public static void showView(String msg) {
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new FPDialog(FunSdk.getActivity(), msg)));
    }

    private void initView(String msg) {
        setBackgroundColor(Color.parseColor("#90000000"));
        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        // Padding is 34 design px at the sides, 40 at the top and 30 at the bottom, each scaled by
        // the adapter.
        card.setPadding(funSizeAdapter.realSize(34), funSizeAdapter.realSize(40), funSizeAdapter.realSize(34), funSizeAdapter.realSize(30));
        GradientDrawable rect = new GradientDrawable();
        rect.setCornerRadius(funSizeAdapter.realSize(30));
        rect.setColor(Color.WHITE);
        rect.setStroke(funSizeAdapter.realSize(2), Color.BLACK);
        card.setBackground(rect);
        // The card is 580 of the 1332 design px wide and as tall as its content. It is centred in
        // the dimmed backdrop.
        RelativeLayout.LayoutParams cardLp = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(580), ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(card, cardLp);

        TextView msgView = new TextView(getContext());
        msgView.setGravity(Gravity.CENTER);
        msgView.setText(msg);
        msgView.setTextColor(Color.parseColor("#FF001111"));
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        card.addView(msgView);

        TextView okView = new TextView(getContext());
        okView.setGravity(Gravity.CENTER);
        okView.setText(FunResUtil.getString("fp_account_ui__confirm"));
        okView.setTextColor(Color.WHITE);
        okView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The button's background image is loaded from the app's assets. Its text is set above and
        // shows over the image.
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(okView);
        okView.setOnClickListener(v -> FunViewManager.closeView("fp-user-center", PAGE_ID));
        // The button fills the card's width inside its padding and is 81 design px tall. It sits
        // 40 design px below the message.
        LinearLayout.LayoutParams okLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(81));
        okLp.topMargin = funSizeAdapter.realSize(40);
        card.addView(okView, okLp);
    }
}
