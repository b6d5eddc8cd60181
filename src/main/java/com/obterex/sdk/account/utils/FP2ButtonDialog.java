/*
 * Shows a confirm-or-cancel dialog over a dimmed full-screen layer: a white rounded card with a
 * title from string resources, the caller's message and two equal buttons. showView builds it on
 * the UI thread against the current activity and hands it to FunViewManager. Cancel only closes
 * the page; confirm calls onConfirm first and then closes it. Sizes are in design units of a
 * 1332×750 reference, which funSizeAdapter turns into pixels.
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

public class FP2ButtonDialog extends FunViewGroup<FP2ButtonDialog> {
    private static final String PAGE_ID = "fp-dialog2";
    private onClickListener listener;
    /**
     * Scales design units of the 1332×750 reference to real pixels; it uses the same reference as
     * setAxureSize so both agree.
     */
    FunSizeAdapter funSizeAdapter;

    public FP2ButtonDialog(Context context,String msg, onClickListener listener) {
        super(context);
        super.setAxureSize(1332, 750);
        // Both buttons close the page with this group and PAGE_ID, so these ids must stay in step
        // with the closeView calls.
        setGroupAndViewId("fp-user-center", PAGE_ID);
        funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        this.listener = listener;
        setCancelable(true);
        initView(msg);
    }

    public static void showView(String msg,onClickListener listener) {
        ThreadUtil.runOnUI(() -> {
            FunViewManager.showView(new FP2ButtonDialog(FunSdk.getActivity(),msg,listener));
        });
    }

    private void initView(String msg) {
        // ARGB with alpha 0x90 (144 of 255, about 56%) dims the screen behind the card.
        setBackgroundColor(Color.parseColor("#90000000"));
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(funSizeAdapter.realSize(34),funSizeAdapter.realSize(30),funSizeAdapter.realSize(34),funSizeAdapter.realSize(30));
        // The card is 580 design units wide and as tall as its content, centred by the
        // RelativeLayout rule; its padding of 34 left and right and 30 top and bottom is set
        // above.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(580), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(linearLayout, layoutParams);

        // White fill, a 30-unit corner radius and a 2-unit black border.
        GradientDrawable rect = new GradientDrawable();
        rect.setShape(GradientDrawable.RECTANGLE);
        rect.setCornerRadius(funSizeAdapter.realSize(30));
        rect.setColor(Color.parseColor("#FFFFFFFF"));
        rect.setStroke(funSizeAdapter.realSize(2), Color.BLACK);
        linearLayout.setBackground(rect);

        TextView titleTv = new TextView(getContext());
        titleTv.setText(FunResUtil.getString("fp_account_ui__social_bind_cancel_tips"));
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextColor(Color.parseColor("#FF001111"));
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        linearLayout.addView(titleTv,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView msgTV = new TextView(getContext());
        // The 50-unit top padding separates the message from the title.
        msgTV.setPadding(0,funSizeAdapter.realSize(50),0,0);
        msgTV.setGravity(Gravity.CENTER);
        msgTV.setText(msg);
        msgTV.setTextColor(Color.parseColor("#FF666666"));
        msgTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        linearLayout.addView(msgTV);

        LinearLayout layoutButton=new LinearLayout(getContext());
        layoutButton.setOrientation(LinearLayout.HORIZONTAL);
        // The button row is 81 units high, with 34-unit side margins and a 50-unit gap above it.
        RelativeLayout.LayoutParams buttonLayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,funSizeAdapter.realSize(81));
        buttonLayoutParams.setMargins(funSizeAdapter.realSize(34),funSizeAdapter.realSize(50),funSizeAdapter.realSize(34),0);
        linearLayout.addView(layoutButton,buttonLayoutParams);

        TextView cancelBtn = new TextView(getContext());
        // With equal weights and MATCH_PARENT widths, the two buttons split the row evenly; the
        // 30-unit end margin here plus the 30-unit start margin on confirm leave a 60-unit gap
        // between them.
        LinearLayout.LayoutParams cancelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(81));
        cancelLayoutParams.weight=1;
        cancelLayoutParams.setMarginEnd(funSizeAdapter.realSize(30));
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The asset image becomes the button background, with white text over it.
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(cancelBtn);
        cancelBtn.setText(FunResUtil.getString("fp_account_ui__social_bind_cancel"));
        cancelBtn.setTextColor(Color.parseColor("#FFFFFFFF"));
        cancelBtn.setGravity(Gravity.CENTER);
        // Cancel closes the page without calling the listener.
        cancelBtn.setOnClickListener(v -> {
            FunViewManager.closeView("fp-user-center", PAGE_ID);
        });
        layoutButton.addView(cancelBtn,cancelLayoutParams);

        TextView confirmBtn = new TextView(getContext());
        // Height MATCH_PARENT fills the 81-unit row, matching the explicit height of the cancel
        // button.
        LinearLayout.LayoutParams confirmLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        confirmLayoutParams.weight=1;
        confirmLayoutParams.setMarginStart(funSizeAdapter.realSize(30));
        confirmBtn.setGravity(Gravity.CENTER);
        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        confirmBtn.setText(FunResUtil.getString("fp_account_ui__social_bind_confirm"));
        // Grey text on a white box with a light grey border, unlike the image-backed cancel
        // button.
        confirmBtn.setTextColor(Color.parseColor("#FF999999"));

        GradientDrawable confirmBackground = new GradientDrawable();
        confirmBackground.setShape(GradientDrawable.RECTANGLE);
        confirmBackground.setCornerRadius(funSizeAdapter.realSize(10));
        confirmBackground.setColor(Color.parseColor("#FFFFFFFF"));
        confirmBackground.setStroke(funSizeAdapter.realSize(2), 0XFFC3C3C3);
        confirmBtn.setBackground(confirmBackground);
        // A null listener is tolerated; the page closes either way, after onConfirm returns.
        confirmBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
            FunViewManager.closeView("fp-user-center", PAGE_ID);
        });
        layoutButton.addView(confirmBtn,confirmLayoutParams);
    }


    /**
     * Notified only on confirm.
     */
    public interface onClickListener {
        void onConfirm();
    }
}
