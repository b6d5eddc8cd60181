/*
 * Builds the verification-code page. A toolbar with back and close buttons sits above a line
 * saying where the code was sent, a numeric input with a countdown label inside its right end, and
 * a submit button. The page keeps no timer and sends nothing itself. The caller writes the
 * countdown through refreshCountDownText and reacts to onTimeViewClick, onNext, onBack and
 * onToolbarClosed through the listener.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * Verification-code page: says where the code went, takes the code, and shows the resend
 * countdown, which resends once it has run out.
 */
public class InputCodeView extends RelativeLayout {
    /**
     * All layout numbers are design px on a 1332 × 750 canvas and are scaled here.
     */
    private final FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
    private OnViewListener onViewListener;
    /**
     * These are kept as fields because refreshCountDownText and the submit click reach them after
     * init.
     */
    private TextView timeView;
    private EditText etCode;
    private TextView nextView;

    /**
     * originalParam is shown as it is after the "sent to" text. It is not formatted or checked.
     */
    public InputCodeView(Context context, int loginType, String originalParam) {
        super(context);
        init(context, loginType, originalParam);
    }

    private void init(Context context, int loginType, String originalParam) {
        setBackgroundColor(Color.parseColor("#FFF2F2F2"));

        ToolbarView toolbar = new ToolbarView(context, FunResUtil.getString("fp_account_ui__input_code_title"), funSizeAdapter, true);
        toolbar.setId(FunResUtil.generateViewId());
        toolbar.setOnClosedListener(v -> {
            if (onViewListener != null) onViewListener.onToolbarClosed();
        });
        toolbar.setOnBackListener(v -> {
            if (onViewListener != null) onViewListener.onBack();
        });
        addView(toolbar);

        TextView tips = new TextView(context);
        // The id is needed so the input can be placed BELOW this line.
        tips.setId(FunResUtil.generateViewId());
        tips.setTextColor(Color.parseColor("#FF666666"));
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(26));
        tips.setText(FunResUtil.getString("fp_account_ui__code_sent_to") + " " + originalParam);
        LayoutParams tipsLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipsLp.addRule(BELOW, toolbar.getId());
        tipsLp.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(40), funSizeAdapter.realSize(60), 0);
        addView(tips, tipsLp);

        GradientDrawable inputBg = new GradientDrawable();
        inputBg.setCornerRadius(funSizeAdapter.realSize(20));
        inputBg.setColor(Color.WHITE);
        etCode = new EditText(context);
        etCode.setId(FunResUtil.generateViewId());
        etCode.setSingleLine();
        etCode.setBackground(inputBg);
        // TYPE_CLASS_NUMBER brings up a numeric keyboard.
        etCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        etCode.setHint(FunResUtil.getString("fp_account_ui__input_code_hint"));
        etCode.setTextColor(Color.parseColor("#FF001111"));
        etCode.setHintTextColor(Color.parseColor("#FF999999"));
        // The end padding of 200 design px keeps typed digits out from under the 180-design-px
        // countdown label laid over the input's end.
        etCode.setPaddingRelative(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(200), 0);
        LayoutParams codeLp = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        codeLp.addRule(BELOW, tips.getId());
        codeLp.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(30), funSizeAdapter.realSize(60), 0);
        addView(etCode, codeLp);

        timeView = new TextView(context);
        timeView.setGravity(Gravity.CENTER);
        timeView.setTextColor(Color.parseColor("#FFFE6918"));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(26));
        // The click is only forwarded. Whether it resends, for example only after the countdown is
        // over, is for the listener to decide.
        timeView.setOnClickListener(v -> {
            if (onViewListener != null) onViewListener.onTimeViewClick();
        });
        // The label is the same 100 design px tall as the input and is aligned to its top and end
        // edges, so it sits inside the field on the end side.
        LayoutParams timeLp = new LayoutParams(funSizeAdapter.realSize(180), funSizeAdapter.realSize(100));
        timeLp.addRule(ALIGN_TOP, etCode.getId());
        timeLp.addRule(ALIGN_END, etCode.getId());
        addView(timeView, timeLp);

        nextView = new TextView(context);
        nextView.setGravity(Gravity.CENTER);
        nextView.setTextColor(Color.WHITE);
        nextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nextView.setText(FunResUtil.getString("fp_account_ui__login"));
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(nextView);
        nextView.setOnClickListener(v -> {
            // The code is read at click time and trimmed. An empty string is still passed on, so
            // the listener must check for it.
            if (onViewListener != null) onViewListener.onNext(etCode.getText().toString().trim());
        });
        LayoutParams nextLp = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        nextLp.addRule(BELOW, etCode.getId());
        nextLp.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(60), funSizeAdapter.realSize(60), 0);
        addView(nextView, nextLp);
    }

    /**
     * Only replaces the label text. The caller chooses what it says, for example remaining seconds
     * or a resend prompt.
     */
    public void refreshCountDownText(String text) {
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    public void setOnViewListener(OnViewListener onViewListener) {
        this.onViewListener = onViewListener;
    }

    /**
     * onNext gets the trimmed code, onTimeViewClick fires on taps on the countdown label, and
     * onBack fires on the toolbar's back button.
     */
    public interface OnViewListener extends OnToolbarListener {
        void onNext(String verifyCode);

        void onTimeViewClick();

        void onBack();
    }
}
