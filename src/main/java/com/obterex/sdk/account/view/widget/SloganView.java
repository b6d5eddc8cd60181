package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.impl.ConfigManager;

/**
 * Left half of the login pages: the account's name over the background image.
 */
public class SloganView {

    public View create(Context context, FunSizeAdapter adapter) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView slogan = new TextView(context);
        boolean cn = ConfigManager.getInstance().getBuildInfo() != null
                && ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN;
        slogan.setText(FunResUtil.getString(cn ? "fp_account_ui__obterex_account_cn" : "fp_account_ui__obterex_account"));
        slogan.setTextColor(Color.WHITE);
        slogan.setTypeface(Typeface.DEFAULT_BOLD);
        slogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.realSizeF(48));
        layout.addView(slogan);
        return layout;
    }
}
