/*
 * Shows a full-screen page for the current FP user's role binding, with an empty spacer on the
 * left half and a BindRoleView on the right half. showView builds the page on the UI thread from
 * the SDK activity and slides it in from the right. What confirm does depends on the build info
 * flag isFromFPXSDK: if set, it marks the user with formAction 1 and reports a switch-account
 * success. Otherwise it reports a bind-role success and then a login success. Both confirm paths
 * and the toolbar close dismiss every page in the "fp-user-center" group. closeCurrentView removes
 * only this page.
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
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.view.login.BindRoleView;

/**
 * @description: 换绑已有的fp 账号
 */
public class FPBindRoleView extends FunViewGroup<FPBindRoleView> {

    private static final String PAGE_ID = "fp-bind-role";

    public FPBindRoleView(Context context) {
        super(context);
        super.setAxureSize(1332,750);
            // 设置所属分组与页面 id
        super.setGroupAndViewId("fp-user-center",PAGE_ID);
        super.setCancelable(true);
        initView();
    }

    public static void showView(){
        ThreadUtil.runOnUI(() -> {
            // The page is built inside the UI-thread runnable because it creates views against the
            // SDK activity.
            FPBindRoleView fpBindRoleView = new FPBindRoleView(FunSdk.getActivity());
            FunViewManager.showView(fpBindRoleView);
            fpBindRoleView.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    private void initView(){
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);

        View emptyView = new View(getContext());
        LinearLayout.LayoutParams emptyViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Both children have MATCH_PARENT width and weight 1 in a horizontal LinearLayout, so each
        // gets half of the row: the spacer on the left and the bind view on the right.
        emptyViewParams.weight = 1;
        rootLayout.addView(emptyView,emptyViewParams);

        // The user is passed to BindRoleView exactly as AccountManager returns it, with no null
        // check here.
        FPUser fpUser = AccountManager.getInstance().getFpUser();
        BindRoleView bindRoleView = new BindRoleView(getContext(),fpUser);
        LinearLayout.LayoutParams bindRoleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        bindRoleParams.weight = 1;
        rootLayout.addView(bindRoleView,bindRoleParams);

        addView(rootLayout);

        bindRoleView.setOnViewListener(new BindRoleView.OnViewListener() {
            @Override
            public void onToolbarClosed() {
                // The group is closed before the cancel click is logged, so the event is still
                // sent after the pages are dismissed.
                FunViewManager.closeAllView("fp-user-center");
                BIUtils.clickBindCancel();
            }

            @Override
            public void onConfirm() {
                if(ConfigManager.getInstance().getBuildInfo().isFromFPXSDK){
                    // This dereferences getFpUser() without a null check, so confirm needs a
                    // current FP user. The value 1 here differs from the 2 that the switch-account
                    // page writes.
                    AccountManager.getInstance().getFpUser().formAction = 1;
                    CallbackManager.getInstance().setSwitchAccountSuccess();
                    FunViewManager.closeAllView("fp-user-center");
                }else{
                    // The bind-role success is reported before the login success, and the pages
                    // are closed only after both callbacks.
                    CallbackManager.getInstance().setBindRoleSuccess();
                    CallbackManager.getInstance().setLoginAccountSuccess();
                    FunViewManager.closeAllView("fp-user-center");

                }
            }
        });
    }



    @Override
    public void closeCurrentView() {
        startAnimation(AnimationUtils.outToRightAnimation());
        // Removal is posted so it runs after the current UI callback has returned. If the page is
        // no longer attached to a ViewGroup by then, nothing is removed.
        post(() -> {
            ViewParent viewParent = getParent();
            if (viewParent instanceof ViewGroup) {
                ViewGroup containerLayout = (ViewGroup) viewParent;
                containerLayout.removeView(viewImpl());
            }
        });
    }
}
