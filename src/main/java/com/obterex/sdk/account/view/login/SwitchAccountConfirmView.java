package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;

/**
 * The account logged in already has a role: switch to it, or go back and use another account.
 */
public class SwitchAccountConfirmView extends RelativeLayout {
    private final FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
    private OnViewListener onViewListener;

    public SwitchAccountConfirmView(Context context, FPUser fpUser) {
        super(context);
        setBackgroundColor(Color.parseColor("#FFF2F2F2"));

        ToolbarView toolbar = new ToolbarView(context, FunResUtil.getString("fp_account_ui__switch_account"), funSizeAdapter, false);
        toolbar.setId(FunResUtil.generateViewId());
        toolbar.setOnClosedListener(v -> {
            if (onViewListener != null) onViewListener.onToolbarClosed();
        });
        addView(toolbar);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams contentLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLp.addRule(BELOW, toolbar.getId());
        contentLp.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(40), funSizeAdapter.realSize(60), 0);
        addView(content, contentLp);

        TextView account = new TextView(context);
        account.setText(fpUser == null ? "" : fpUser.userDisplayName);
        account.setTextColor(Color.parseColor("#FF001111"));
        account.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(32));
        content.addView(account);

        TextView tips = new TextView(context);
        tips.setText(FunResUtil.getString("fp_account_ui__switch_account_tips"));
        tips.setGravity(Gravity.CENTER);
        tips.setTextColor(Color.parseColor("#FF999999"));
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(26));
        tips.setPadding(0, funSizeAdapter.realSize(20), 0, 0);
        content.addView(tips);

        ButtonView confirm = new ButtonView(context, FunResUtil.getString("fp_account_ui__switch_account"), funSizeAdapter);
        confirm.setTextColor(Color.WHITE);
        confirm.setOnButtonClickListener(v -> {
            if (onViewListener != null) onViewListener.onConfirm();
        });
        LinearLayout.LayoutParams confirmLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        confirmLp.topMargin = funSizeAdapter.realSize(50);
        content.addView(confirm, confirmLp);

        TextView cancel = new TextView(context);
        cancel.setText(FunResUtil.getString("fp_account_ui__login_other_account"));
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(Color.parseColor("#FFFE6918"));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(28));
        cancel.setPadding(0, funSizeAdapter.realSize(30), 0, 0);
        cancel.setOnClickListener(v -> {
            if (onViewListener != null) onViewListener.onCancel();
        });
        content.addView(cancel);
    }

    public void setOnViewListener(OnViewListener onViewListener) {
        this.onViewListener = onViewListener;
    }

    public interface OnViewListener extends OnToolbarListener {
        void onCancel();

        void onConfirm();
    }
}
