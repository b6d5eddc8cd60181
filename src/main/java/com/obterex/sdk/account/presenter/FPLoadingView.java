package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

/**
 * Loading cover shown while a request runs; it takes the touches so nothing below is tapped
 * twice. One at most is shown, both calls may come from any thread, and closing all account views
 * closes it too.
 */
public class FPLoadingView extends FunViewGroup<FPLoadingView> {
    private static final String PAGE_ID = "fp-loading";
    private static FPLoadingView current;

    public FPLoadingView(Context context) {
        super(context);
        super.setAxureSize(1332, 750);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        setBackgroundColor(Color.parseColor("#40000000"));
        setClickable(true);
        ProgressBar progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(80), getSizeAdapter().realSize(80));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressBar, lp);
    }

    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            if (current != null && current.viewImpl().getParent() != null) {
                return;
            }
            current = new FPLoadingView(FunSdk.getActivity());
            FunViewManager.showView(current);
        });
    }

    public static void dismissView() {
        ThreadUtil.runOnUI(() -> {
            if (current != null) {
                current = null;
                FunViewManager.closeView("fp-user-center", PAGE_ID);
            }
        });
    }
}
