/*
 * Shows the account user center as a full-screen page that slides in from the right and hands all
 * user actions from an inner UserCenterView to the account APIs. showView hops to the UI thread,
 * builds the page for a role id, registers it with FunViewManager under the "fp-user-center" group
 * and starts the entry animation. The listener set in initView binds or unbinds social logins,
 * opens the phone and email bind pages, and loads game and role lists back into the same
 * UserCenterView. Every callback reads the current user from the AccountManager singleton at the
 * moment it runs rather than keeping a copy.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.ObteRexID;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.FPFacebookHelper;
import com.obterex.sdk.account.social.GoogleHelper;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FP2ButtonDialog;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.user_center.UserCenterView;

import java.util.List;

/**
 * UserCenterDialog 页面
 */
public class FPUserCenterView extends FunViewGroup<FPUserCenterView> {

    /**
     * Used as both the group id and the view id here, and again in onSwitchAccount's closeView
     * call, so all three must match for that call to find this page.
     */
    private static final String PAGE_ID = "fp-user-center";

    /**
     * Only read once, when initView passes it to the UserCenterView.
     */
    private final long roleID;

    /**
     * Builds the full-screen user center for the given roleID. initView runs in the constructor, so
     * the current user from AccountManager must already be set when the view is created.
     */
    public FPUserCenterView(Context context, long roleID) {
        super(context);
        // FPVerifyCodeView passes the same 1332 by 750 values.
        super.setAxureSize(1332, 750);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        // Must be assigned before initView runs on the next line, because initView reads
        // this.roleID.
        this.roleID = roleID;
        initView();
    }

    /**
     * Callable from any thread; construction, registration and the animation all run inside
     * runOnUI. The animation is started after FunViewManager.showView has been given the page.
     */
    public static void showView(long roleID) {
        ThreadUtil.runOnUI(() -> {
            FPUserCenterView dialog = new FPUserCenterView(FunSdk.getActivity(), roleID);
            FunViewManager.showView(dialog);
            dialog.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }


    /**
     * Only the BI call guards against a null current user. The UserCenterView built after it
     * dereferences getFpUser() directly and would throw if no user is logged in.
     */
    private void initView() {
        // BI: 用户中心加载完成
        BIUtils.userCenterLoadComplete(AccountManager.getInstance().getFpUser()==null?
                "0":String.valueOf(AccountManager.getInstance().getFpUser().fpUid), 1,
                "obterex_id_click");
        // user center
        LinearLayout linearLayout = new LinearLayout(getContext());
        // The horizontal layout holds a single child with weight 1, so the UserCenterView fills
        // the whole page.
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        UserCenterView userCenterView = new UserCenterView(getContext(),
                AccountManager.getInstance().getFpUser(), this.roleID);
        LinearLayout.LayoutParams userCenterParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        userCenterParam.weight = 1;
        linearLayout.addView(userCenterView, userCenterParam);
        addView(linearLayout);



        userCenterView.setViewListener(new UserCenterView.UserCenterListener() {

            @Override
            public void openPolicy() {
            }

            @Override
            public void onSwitchAccount() {
                // When the build info flag is false the tap does nothing: no BI event, no switch
                // and no close.
                if (ConfigManager.getInstance().getBuildInfo().isFromFPXSDK) {
                    // BI: 点击(Switch Account)
                    BIUtils.showSwitchAccountView(AccountManager.getInstance().getFpUser() == null ?
                            "0" : String.valueOf(AccountManager.getInstance().getFpUser().fpUid), "user_center_click");
                    // The switch is started before this page is closed through FunViewManager with
                    // the group and page ids.
                    ObteRexID.getInstance().switchAccount();
                    FunViewManager.closeView("fp-user-center", PAGE_ID);
                }
            }

            @Override
            public void deleteAccount() {
            }

            @Override
            public void onBackPress() {
                // Goes through the override below, so back plays the slide-out animation before
                // the page is removed.
                closeCurrentView();
            }

            @Override
            public void onClickFacebook() {
                // Null bind info means Facebook is not yet linked, so the flow is auth then bind;
                // otherwise a two-button confirmation leads to unbind.
                if (AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK) == null) {
                    // facebook登录
                    FPFacebookHelper.getInstance().auth(result -> {
                        // The auth result's data is sent to socialBind only when its code is 1; on
                        // bind success AccountManager records the new bind data, and a failure
                        // shows the server message.
                        if (result.code == 1) {
                            FPAccountAPI.socialBind(ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK, result.data,
                                    bindResult -> {
                                        if (bindResult.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                                            AccountManager.getInstance().bindActionSuccess(bindResult.data, false);
                                        } else {
                                            FPToast.show(bindResult.msg, false);
                                        }
                                    });
                        } else if (result.code != FPFacebookHelper.E_USER_CANCEL_AUTH) {
                            // Auth codes other than 1 and the user-cancel code show a toast, so a
                            // user who backs out of auth sees no error.
                            FPToast.show(result.msg, false);
                        }
                    });
                } else {
                    // 已绑定facebook，弹出确认框
                    FP2ButtonDialog.showView(FunResUtil.getString("fp_account_ui__social_bind_cancel_facebook"),
                            () -> FPAccountAPI.socialUnBind(
                                    ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK,
                                    result -> {
                                        if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                                            // AccountManager is updated with the unbind result
                                            // before the Facebook helper is logged out; a failed
                                            // unbind leaves both untouched and shows the message.
                                            AccountManager.getInstance().unBindActionSuccess(result.data);
                                            FPFacebookHelper.getInstance().logout();
                                        } else {
                                            FPToast.show(result.msg, false);
                                        }
                                    }));
                }
            }

            @Override
            public void onClickGoogle() {
                // Same flow as onClickFacebook with the Google helper, whose cancel constant is
                // E_USER_CANCEL rather than E_USER_CANCEL_AUTH.
                if (AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE) == null) {
                    // Google登录
                    GoogleHelper.getInstance().auth(result -> {
                        if (result.code == 1) {
                            FPAccountAPI.socialBind(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE, result.data,
                                    bindResult -> {
                                        if (bindResult.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                                            AccountManager.getInstance().bindActionSuccess(bindResult.data, false);
                                        } else {
                                            FPToast.show(bindResult.msg, false);
                                        }
                                    });
                        } else if (result.code != GoogleHelper.E_USER_CANCEL) {
                            FPToast.show(result.msg, false);
                        }
                    });
                } else {
                    // 已绑定google，弹出确认框
                    FP2ButtonDialog.showView(FunResUtil.getString("fp_account_ui__social_bind_cancel_google"),
                            () -> FPAccountAPI.socialUnBind(
                                    ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE,
                                    result -> {
                                        if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                                            AccountManager.getInstance().unBindActionSuccess(result.data);
                                            GoogleHelper.getInstance().logout();
                                        } else {
                                            FPToast.show(result.msg, false);
                                        }
                                    }));
                }
            }


            // The phone page opens in MODE_BIND when no phone is bound and in MODE_SWITCH when one
            // is; both modes are constants of FPBindAccountView.
            @Override
            public void openPhone() {
                // 点击phone 进入绑定 page
                FPBindPhoneView.showView(AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) == null ? FPBindAccountView.MODE_BIND : FPBindAccountView.MODE_SWITCH);
            }

            // Same rule as openPhone, keyed on the email bind info.
            @Override
            public void openEmail() {
                // 点击email 进入绑定 page
                FPBindEmailView.showView(AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) == null ? FPBindAccountView.MODE_BIND : FPBindAccountView.MODE_SWITCH);
            }

            @Override
            public void getGameList() {
                // The session key is read when the request starts; on success the list goes to
                // userCenterView, on failure showErr gets a retry that calls getGameList again,
                // reading the session key afresh.
                FPAccountAPI.getGames(AccountManager.getInstance().getFpUser().sessionKey, new FPAccountAPI.ApiCallback<List<FPGame>>() {
                    @Override
                    public void onResult(FPResult<List<FPGame>> result) {
                        if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                            userCenterView.updateGameList(result.data);
                        } else {
                            // 加载游戏列表失败
                            userCenterView.showErr(() -> getGameList());
                        }
                    }
                });
            }

            @Override
            public void getRoleList(FPGame game) {
                // Roles are fetched by the game's appId; the failure retry repeats the request for
                // the same game object.
                FPAccountAPI.getRoles(game.appId, AccountManager.getInstance().getFpUser().sessionKey, new FPAccountAPI.ApiCallback<List<FPGameRole>>() {
                    @Override
                    public void onResult(FPResult<List<FPGameRole>> result) {
                        if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                            userCenterView.updateRoleList(result.data);
                        } else {
                            // 加载角色列表失败
                            userCenterView.showErr(() -> getRoleList(game));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void closeCurrentView() {
        // The slide-out animation is started, but removal does not wait for it to end; it is
        // posted to the UI thread queue instead.
        startAnimation(AnimationUtils.outToRightAnimation());
        // 强制将群组view去掉
        post(() -> {
            ViewParent parent = getParent();
            // If the page is already detached, getParent returns null, the instanceof check fails
            // and nothing is removed.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this.viewImpl());
            }
        });
    }
}
