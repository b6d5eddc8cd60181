package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * Main button of a page. A click shows a spinner in place of the text and ignores further clicks
 * until stop() is called, once the request it started has answered.
 */
public class ButtonView extends RelativeLayout {
    private final TextView textView;
    private final ProgressBar progressBar;
    private boolean running = false;

    public ButtonView(Context context, String text, FunSizeAdapter adapter) {
        super(context);
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(this);

        textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        LayoutParams lp = new LayoutParams(adapter.realSize(50), adapter.realSize(50));
        lp.addRule(CENTER_IN_PARENT);
        progressBar.setVisibility(GONE);
        addView(progressBar, lp);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        setOnClickListener(v -> {
            if (running) {
                return;
            }
            running = true;
            textView.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public void stop() {
        running = false;
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
    }
}
