/*
 * Builds the confirm page for binding a role. A toolbar sits on top, and below it a centred column
 * shows the role nickname, a tip, the account's display name and a confirm button. The two
 * actions, closing and confirming, are only forwarded to the listener. Nothing is bound here.
 */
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
 * Confirms binding the game role to the account just logged in: shows the role and the account.
 */
public class BindRoleView extends RelativeLayout {
    /**
     * Every size below is in design px on a 1332 × 750 canvas and is scaled by this adapter.
     */
    private final FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
    /**
     * This may stay null. Each click checks it, so taps before setOnViewListener do nothing.
     */
    private OnViewListener onViewListener;

    public BindRoleView(Context context, FPUser fpUser) {
        super(context);
        setBackgroundColor(Color.parseColor("#FFF2F2F2"));

        ToolbarView toolbar = new ToolbarView(context, FunResUtil.getString("fp_account_ui__bind_role_title"), funSizeAdapter, false);
        // The toolbar needs an id so the content column can be placed BELOW it.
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
        // The column has 60 design px of margin on both sides and starts 40 design px under the
        // toolbar.
        contentLp.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(40), funSizeAdapter.realSize(60), 0);
        addView(content, contentLp);

        // A null user or a null role shows an empty line instead of throwing. The same applies to
        // the account name below.
        String roleName = fpUser != null && fpUser.fpRole != null ? fpUser.fpRole.nickName : "";
        content.addView(createText(context, roleName, "#FF001111", 34));
        content.addView(createText(context, FunResUtil.getString("fp_account_ui__bind_role_tips"), "#FF999999", 26));
        String account = fpUser == null ? "" : fpUser.displayName;
        content.addView(createText(context, account, "#FF001111", 30));

        ButtonView confirm = new ButtonView(context, FunResUtil.getString("fp_account_ui__confirm"), funSizeAdapter);
        confirm.setTextColor(Color.WHITE);
        confirm.setOnButtonClickListener(v -> {
            if (onViewListener != null) onViewListener.onConfirm();
        });
        // The confirm button fills the column width, is 99 design px tall and sits 60 design px
        // below the text.
        LinearLayout.LayoutParams confirmLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        confirmLp.topMargin = funSizeAdapter.realSize(60);
        content.addView(confirm, confirmLp);
    }

    /**
     * The size is a design px value converted to real pixels and applied as PX. For example, 34
     * goes through realSizeF before setTextSize. Each line gets 15 design px of top padding so the
     * lines are spaced apart.
     */
    private TextView createText(Context context, String text, String color, int size) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor(color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(size));
        textView.setPadding(0, funSizeAdapter.realSize(15), 0, 0);
        return textView;
    }

    public void setOnViewListener(OnViewListener onViewListener) {
        this.onViewListener = onViewListener;
    }

    /**
     * Adds onConfirm to the close callback from OnToolbarListener.
     */
    public interface OnViewListener extends OnToolbarListener {
        void onConfirm();
    }
}
