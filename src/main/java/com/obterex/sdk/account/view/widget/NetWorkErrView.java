package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;

/**
 * Shown when a list failed to load; its retry button runs the request again.
 */
public class NetWorkErrView extends LinearLayout {
    private Runnable run;

    private NetWorkErrView(Context context, FunSizeAdapter adapter, Runnable run) {
        super(context);
        this.run = run;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView text = new TextView(context);
        text.setText(FunResUtil.getString("fp_account_ui__network_err"));
        text.setTextColor(Color.parseColor("#FF999999"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.realSizeF(26));
        addView(text);

        TextView retry = new TextView(context);
        retry.setText(FunResUtil.getString("fp_account_ui__retry"));
        retry.setTextColor(Color.parseColor("#FFFE6918"));
        retry.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.realSizeF(26));
        retry.setPadding(0, adapter.realSize(20), 0, 0);
        retry.setOnClickListener(v -> {
            setVisibility(GONE);
            if (this.run != null) {
                this.run.run();
            }
        });
        addView(retry);
    }

    public static NetWorkErrView showNetWorkErr(Context context, FunSizeAdapter adapter, Runnable run) {
        return new NetWorkErrView(context, adapter, run);
    }

    public void setRun(Runnable run) {
        this.run = run;
    }
}
