/*
 * Registers an empty full-screen page in the fp-user-center group under its own id. showView
 * builds it on the UI thread for the current activity and passes it to FunViewManager; dismiss
 * closes it through the base class. initView only makes the page fill its parent and adds no
 * children.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

public class FPSMCaptchaDialog extends FunViewGroup<FPSMCaptchaDialog> {
    private static final String PAGE_ID = "fp-sm-captcha-dialog";

    FunSizeAdapter funSizeAdapter;


    public FPSMCaptchaDialog(Context context) {
        super(context);
        super.setAxureSize(1332, 750);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        initView();
    }

    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            FunViewManager.showView(new FPSMCaptchaDialog(FunSdk.getActivity()));
        });
    }

    private void initView() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }

    public void dismiss() {
        closeCurrentView();
    }
}
