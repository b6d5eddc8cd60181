/*
 * Opens the email binding page. showView builds the page on the UI thread against the activity
 * that FunSdk returns, hands it to FunViewManager, and then slides it in from the right. The
 * constructor only passes the email login type, this page id and the mode on to FPBindAccountView.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.AnimationUtils;

/**
 * User center page that binds an email to the account (mode 1) or changes the bound one (mode 2).
 */
public class FPBindEmailView extends FPBindAccountView {
    private static final String PAGE_ID = "fp-bind-email";

    public FPBindEmailView(Context context, int mode) {
        // The mode is passed through unchanged, so the base class decides what 1 and 2 do.
        super(context, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, PAGE_ID, mode);
    }

    public static void showView(int mode) {
        ThreadUtil.runOnUI(() -> {
            FPBindEmailView view = new FPBindEmailView(FunSdk.getActivity(), mode);
            FunViewManager.showView(view);
            view.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }
}
