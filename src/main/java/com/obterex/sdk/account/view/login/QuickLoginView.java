/*
 * Builds the quick login page. Under a toolbar is a scrolling column with one row per saved login
 * history, in the order given, and an other-account entry is pinned to the bottom. Tapping a row,
 * the X on a row, the bottom entry or the toolbar close button is forwarded to the listener. Only
 * deletion changes the view itself, by removing its row at once.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;

import java.util.List;

/**
 * Quick login: the accounts saved on this device, newest first. A tap logs in with that account's
 * session, the X removes it from the device, and the last row leads to the other login ways.
 */
public class QuickLoginView extends RelativeLayout {
    /**
     * Rows and text use design px on a 1332 × 750 canvas, scaled by this adapter.
     */
    private final FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
    private OnViewListener onViewListener;
    /**
     * This is kept as a field so a row's X handler can remove that row from it later.
     */
    private LinearLayout listLayout;

    public QuickLoginView(Context context, List<LoginHistory> histories) {
        super(context);
        init(context, histories);
    }

    private void init(Context context, List<LoginHistory> histories) {
        setBackgroundColor(Color.parseColor("#FFF2F2F2"));

        ToolbarView toolbar = new ToolbarView(context, FunResUtil.getString("fp_account_ui__login_quick"), funSizeAdapter, false);
        toolbar.setId(FunResUtil.generateViewId());
        toolbar.setOnClosedListener(v -> {
            if (onViewListener != null) onViewListener.onToolbarClosed();
        });
        addView(toolbar);

        TextView newAccount = new TextView(context);
        // The id lets the scroll area be placed ABOVE this entry, which is pinned to the bottom
        // with a 30-design-px margin.
        newAccount.setId(FunResUtil.generateViewId());
        newAccount.setGravity(Gravity.CENTER);
        newAccount.setTextColor(Color.parseColor("#FFFE6918"));
        newAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(28));
        newAccount.setText(FunResUtil.getString("fp_account_ui__login_other_account"));
        newAccount.setOnClickListener(v -> {
            if (onViewListener != null) onViewListener.onNewAccount();
        });
        LayoutParams newLp = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        newLp.addRule(ALIGN_PARENT_BOTTOM);
        newLp.bottomMargin = funSizeAdapter.realSize(30);
        addView(newAccount, newLp);

        ScrollView scrollView = new ScrollView(context);
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout);
        // MATCH_PARENT combined with the BELOW and ABOVE rules makes the list fill exactly the
        // space between the toolbar and the bottom entry. Long lists scroll there.
        LayoutParams scrollLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollLp.addRule(BELOW, toolbar.getId());
        scrollLp.addRule(ABOVE, newAccount.getId());
        scrollLp.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(20), funSizeAdapter.realSize(60), 0);
        addView(scrollView, scrollLp);

        // A null list leaves the column empty, and only the bottom entry can be used.
        if (histories != null) {
            for (LoginHistory history : histories) {
                listLayout.addView(createItem(context, history));
            }
        }
    }

    /**
     * Each row is a white rounded bar 100 design px tall with 20 design px beneath it. It holds
     * the account name and a delete X.
     */
    private LinearLayout createItem(Context context, LoginHistory history) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(funSizeAdapter.realSize(20));
        bg.setColor(Color.WHITE);
        item.setBackground(bg);
        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        itemLp.bottomMargin = funSizeAdapter.realSize(20);
        item.setLayoutParams(itemLp);

        TextView name = new TextView(context);
        name.setText(history.name);
        name.setTextColor(Color.parseColor("#FF001111"));
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(28));
        name.setPaddingRelative(funSizeAdapter.realSize(30), 0, 0, 0);
        // A width of 0 with weight 1 gives the name all the width that is left. The X keeps its
        // fixed 90 design px.
        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameLp.weight = 1;
        item.addView(name, nameLp);
        // The listener gets the whole history entry, so the caller decides how to log in with it.
        item.setOnClickListener(v -> {
            if (onViewListener != null) onViewListener.onSelectLogin(history);
        });

        TextView delete = new TextView(context);
        delete.setText("X");
        delete.setGravity(Gravity.CENTER);
        delete.setTextColor(Color.parseColor("#FF999999"));
        // The X handles its own taps, so deleting a row does not also trigger the row's login
        // click.
        delete.setOnClickListener(v -> {
            // The row is removed before the listener is called, so it disappears even when no
            // listener is set. Only the uid goes to the caller.
            listLayout.removeView(item);
            if (onViewListener != null) onViewListener.deleteAccount(history.fpUid);
        });
        item.addView(delete, new LinearLayout.LayoutParams(funSizeAdapter.realSize(90), LinearLayout.LayoutParams.MATCH_PARENT));
        return item;
    }

    public void setOnViewListener(OnViewListener onViewListener) {
        this.onViewListener = onViewListener;
    }

    /**
     * deleteAccount receives the fpUid of the removed row, and onNewAccount fires from the bottom
     * entry.
     */
    public interface OnViewListener extends OnToolbarListener {
        void onSelectLogin(LoginHistory loginHistory);

        void onNewAccount();

        void deleteAccount(long fpUid);
    }
}
