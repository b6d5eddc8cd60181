/*
 * Shows a full-screen page that asks the user to confirm switching to the existing FP account,
 * with an empty spacer on the left half and a SwitchAccountConfirmView on the right half. When the
 * page is built, it reads the current user's id and display name and logs that the page was shown.
 * It uses "0" and an empty name if there is no user. Each of the three actions logs a click with
 * its own label. Close dismisses the whole "fp-user-center" group. Cancel removes only this page.
 * Confirm marks the user with formAction 2, reports a switch-account success and dismisses the
 * group.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.view.login.SwitchAccountConfirmView;

/**
 * @description: 换绑已有的fp 账号
 */
public class FPSwitchAccountView extends FunViewGroup<FPSwitchAccountView> {

    private static final String PAGE_ID = "fp-switch-account-confirm";

    public FPSwitchAccountView(Context context) {
        super(context);
        super.setAxureSize(1332,750);

            // 设置所属分组与页面 id
        super.setGroupAndViewId("fp-user-center",PAGE_ID);
        super.setCancelable(true);

        initView();
    }

    /**
     * The page is built on the UI thread against the SDK activity and slides in from the right.
     */
    public static void showView(){
        ThreadUtil.runOnUI(() -> {
            FPSwitchAccountView fpSwitchAccountView = new FPSwitchAccountView(FunSdk.getActivity());
            FunViewManager.showView(fpSwitchAccountView);
            fpSwitchAccountView.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    private void initView(){
        // These defaults are used for analytics when there is no current FP user, so logging never
        // reads a null user.
        String fpUserId = "0";
        String account = "";
        if (AccountManager.getInstance().getFpUser() != null) {
            fpUserId = AccountManager.getInstance().getFpUser().fpUid + "";
            account = AccountManager.getInstance().getFpUser().userDisplayName;
        }
        // The show event is logged while the page is being built, before it is attached or
        // visible.
        BIUtils.showChangeAccountView(account,fpUserId);

        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);

        View emptyView = new View(getContext());
        LinearLayout.LayoutParams emptyViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Equal weights with MATCH_PARENT widths split the row in half between the spacer and the
        // confirm view.
        emptyViewParams.weight = 1;
        rootLayout.addView(emptyView,emptyViewParams);


        FPUser fpUser = AccountManager.getInstance().getFpUser();
        // The user goes to the confirm view as returned, without the null guard applied above for
        // analytics.
        SwitchAccountConfirmView switchAccountConfirmView = new SwitchAccountConfirmView(getContext(),fpUser);
        LinearLayout.LayoutParams confirmViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        confirmViewParams.weight = 1;
        rootLayout.addView(switchAccountConfirmView,confirmViewParams);

        addView(rootLayout);

        // account and fpUserId are reassigned above, so the anonymous listener cannot capture them
        // directly. These effectively final copies hold the same values.
        String finalAccount = account;
        String finalFpUserId = fpUserId;
        switchAccountConfirmView.setOnViewListener(new SwitchAccountConfirmView.OnViewListener() {
            @Override
            public void onToolbarClosed() {
                BIUtils.showChangeAccountViewClick(finalAccount, finalFpUserId,"close_page");
                FunViewManager.closeAllView("fp-user-center");
            }

            @Override
            public void onCancel() {
                // Cancel calls closeCurrentView, which removes only this page, so the pages below
                // it in the group stay open.
                BIUtils.showChangeAccountViewClick(finalAccount, finalFpUserId,"bind_new_fpuid");
                closeCurrentView();
            }

            @Override
            public void onConfirm() {
                BIUtils.showChangeAccountViewClick(finalAccount, finalFpUserId,"switch_account");
                // This dereferences getFpUser() without a null check, so confirm needs a current
                // FP user. The value 2 differs from the 1 that the bind-role page writes.
                AccountManager.getInstance().getFpUser().formAction = 2;
                CallbackManager.getInstance().setSwitchAccountSuccess();
                FunViewManager.closeAllView("fp-user-center");
            }

        });
    }



    @Override
    public void closeCurrentView() {
        startAnimation(AnimationUtils.outToRightAnimation());
        // Removal is posted to run after the current UI callback. It happens only if the page is
        // still attached to a ViewGroup.
        post(() -> {
            ViewParent viewParent = getParent();
            if (viewParent instanceof ViewGroup) {
                ViewGroup containerLayout = (ViewGroup) viewParent;
                containerLayout.removeView(viewImpl());
            }
        });

    }
}
