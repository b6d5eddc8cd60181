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
 * Shown over an empty list.
 */
public class EmptyView extends LinearLayout {

    private EmptyView(Context context, FunSizeAdapter adapter) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        text.setText(FunResUtil.getString("fp_account_ui__empty"));
        text.setTextColor(Color.parseColor("#FF999999"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.realSizeF(26));
        addView(text);
    }

    public static EmptyView showEmpty(Context context, FunSizeAdapter adapter) {
        return new EmptyView(context, adapter);
    }
}
