/*
 * Builds a full-screen user-center panel entirely in code. It has a dimmed overlay, a narrow left
 * column and a wider right area. The column holds the app icon, the user's name, an optional
 * switch-account button and two tabs. The right area switches between account bindings, settings,
 * a game list and a role list. The view fetches nothing itself: it asks the host through
 * UserCenterListener for games, roles, back presses, account switching and binding, and the host
 * pushes results back with updateGameList, updateRoleList and showErr. Games and roles are cached
 * in fields so a tab or game tap can show them before fresh data arrives, and bind rows are
 * rebuilt from the current account on each bind-success event until the view leaves the window.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.notify.EventHandler;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.user_center.item.AccountAdapter;
import com.obterex.sdk.account.view.user_center.item.AccountData;
import com.obterex.sdk.account.view.user_center.item.GameAdapter;
import com.obterex.sdk.account.view.user_center.item.RoleAdapter;
import com.obterex.sdk.account.view.user_center.item.SettingAdapter;
import com.obterex.sdk.account.view.user_center.item.SettingData;
import com.obterex.sdk.account.view.widget.EmptyView;
import com.obterex.sdk.account.view.widget.NetWorkErrView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class UserCenterView extends RelativeLayout {
    /**
     * The user whose display name fills the header and whose uid goes with each analytics click;
     * bind rows read the account manager's current user instead.
     */
    private final FPUser mUser;
    /**
     * Handed to RoleAdapter when the role page is built; this class reads it nowhere else.
     */
    private final long roleID;

    /**
     * Latest games pushed in by updateGameList, kept even while the game page is hidden. It is
     * shown at once when the game tab is selected, before the host's refetch returns. It starts as
     * an empty list, so the first selection never passes null.
     */
    private List<FPGame> mGameList = new ArrayList<>();
    /**
     * Holds all roles last pushed in by updateRoleList, for every game. A game tap filters this
     * cache by app id, and only asks the host to fetch when it is empty.
     */
    private List<FPGameRole> mRoleList = new ArrayList<>();
    /**
     * Reused by refreshBindInfo, which clears and refills it on each call.
     */
    private List<AccountData> accountList = new ArrayList<>();
    private List<SettingData> settingList = new ArrayList<>();

    private UserCenterListener userCenterListener;
    /**
     * Kept in a field so the same listener instance can be passed to unregister when the view is
     * detached.
     */
    private EventHandler.OnEventListener eventListener;

    private LinearLayout llAccountTab, llGameTab;
    private ImageView ivAccount, ivSetting, ivGame;
    private ImageView ivBack;
    private TextView tvAccount, tvGame;
    private LinearLayout llSetting, llAccount, llGame, llRole;
    private RecyclerView rvAccount;
    private RelativeLayout rlRight;
    private AccountAdapter accountAdapter;
    private SettingAdapter settingAdapter;
    private GameAdapter gameAdapter;
    private RoleAdapter roleAdapter;
    private TextView btnSwitchAccount;
    private NetWorkErrView netWorkErr;
    private EmptyView empty;

    /**
     * Shared scaler behind realSize, realSizeF, the divider width and the two error views. Its two
     * arguments are passed through as given.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);


    /**
     * The whole view tree is built first and bind events are subscribed after. The event handler
     * calls refreshBindInfo, which needs the account adapter that initView creates. No host
     * listener is set yet, so nothing run during construction can reach the host.
     */
    public UserCenterView(Context context, FPUser mUser, long roleID) {
        super(context);
        this.mUser = mUser;
        this.roleID = roleID;
        initView(this.mUser);
        registerEventHandler();
    }

    /**
     * Order matters here. The four right-hand containers must exist before initRightViews adds a
     * RecyclerView to each. selectRightView runs before the empty and network-error views are
     * created, which is why it null-checks them. Each view that a sibling is positioned against
     * gets a generated id, because RelativeLayout rules refer to ids.
     */
    private void initView(FPUser mUser) {
        Context mContext = getContext();
        LayoutParams rootParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rootParam.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else {
            rootParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        //添加遮罩View
        View overlay = new View(mContext);
        // Semi-transparent layer added first, so every later child draws above it; a tap on it
        // acts like the back arrow.
        overlay.setBackgroundColor(Color.parseColor("#90000000"));
        addView(overlay, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //右边内容
        rlRight = new RelativeLayout(mContext);
        rlRight.setId(FunResUtil.generateViewId());
        // The right content takes two thirds of the screen width and the left column 23 percent.
        // For a screen width of 1332 that is 1332 * 2 / 3 = 888 and (int) 306.36 = 306. What is
        // left on the start side stays covered only by the overlay.
        int rightWidth = funSizeAdapter.scWidth() * 2 / 3;
        int leftWidth = (int) (funSizeAdapter.scWidth() * .23);
        LayoutParams rightParam = new LayoutParams(rightWidth, LayoutParams.MATCH_PARENT);
        // From API 17 the start and end rules follow layout direction, so in right-to-left
        // languages the panel moves to the left side. Older releases fall back to a fixed right
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rightParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            rightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        addView(rlRight, rightParam);
        rlRight.setBackgroundColor(Color.parseColor("#F2F2F2"));



        //右边和左边之间的竖线分割线
        View divider = new View(mContext);
        divider.setId(FunResUtil.generateViewId());
        // The divider is placed at the start edge of the right panel, and the left column is then
        // chained to the divider. Together the three pieces stack inward from the end side of the
        // screen.
        LayoutParams dividerParam = new LayoutParams(funSizeAdapter.realSize(1.0F), LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dividerParam.addRule(RelativeLayout.START_OF, rlRight.getId());
        } else {
            dividerParam.addRule(RelativeLayout.LEFT_OF, rlRight.getId());
        }
        addView(divider, dividerParam);
        divider.setBackgroundColor(Color.parseColor("#E8E8E8"));

        //左边内容
        RelativeLayout rlLeft = new RelativeLayout(mContext);
        rlLeft.setId(FunResUtil.generateViewId());
        LayoutParams leftParam = new LayoutParams(leftWidth, LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            leftParam.addRule(RelativeLayout.START_OF, divider.getId());
        } else {
            leftParam.addRule(RelativeLayout.LEFT_OF, divider.getId());
        }
        addView(rlLeft, leftParam);
        rlLeft.setBackgroundColor(Color.parseColor("#FFFFFF"));


        ivBack = new ImageView(mContext);
        // The back arrow is not inside the column: it sits just before the column's start edge,
        // over the overlay, with an end margin separating it from the column.
        LayoutParams backParam = new LayoutParams(realSize(36), realSize(35));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            backParam.addRule(RelativeLayout.START_OF, rlLeft.getId());
            backParam.setMarginEnd(realSize(17));
        } else {
            backParam.addRule(RelativeLayout.LEFT_OF, rlLeft.getId());
            backParam.rightMargin = realSize(17);
        }
        backParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backParam.topMargin = realSize(21);
        addView(ivBack, backParam);
        ImgLoader.load("android_asset://user_center/fp__user_center_back.png").asDrawable().autoMirrored().into(ivBack);

        // Back closes the role list first. If roles are showing, it returns to the game list and
        // hides the empty and error views. Only otherwise does it ask the host to go back. Nothing
        // happens until a listener has been set.
        ivBack.setOnClickListener(v -> {
            if (userCenterListener != null) {
                if (llRole.getVisibility() == VISIBLE) {
                    llRole.setVisibility(GONE);
                    llGame.setVisibility(VISIBLE);
                    if (empty != null) empty.setVisibility(GONE);
                    if (netWorkErr != null) netWorkErr.setVisibility(GONE);
                } else {
                    userCenterListener.onBackPress();
                }

            }
        });

        // Setting a click listener, even null, marks the column clickable. Taps on it are then
        // consumed instead of falling through to the overlay behind it and closing the panel.
        rlLeft.setOnClickListener(null);
        // Same behavior as the back arrow, so tapping the dimmed area outside the panels also
        // steps back out of the role list first.
        overlay.setOnClickListener(v -> {
            if (userCenterListener != null) {
                if (llRole.getVisibility() == VISIBLE) {
                    llRole.setVisibility(GONE);
                    llGame.setVisibility(VISIBLE);
                    if (empty != null) empty.setVisibility(GONE);
                    if (netWorkErr != null) netWorkErr.setVisibility(GONE);
                } else {
                    userCenterListener.onBackPress();
                }
            }
        });

        //设置
        ivSetting = new ImageView(mContext);
        LayoutParams settingParam = new LayoutParams(realSize(50), realSize(50));
        settingParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        settingParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        settingParam.setMarginEnd(realSize(10));
        settingParam.topMargin = realSize(10);
        rlLeft.addView(ivSetting, settingParam);

        // Grey band as tall as the tab strip, drawn at the bottom of the column behind the tabs.
        View tabBackground = new View(mContext);
        LayoutParams param = new LayoutParams(rlLeft.getLayoutParams().width, realSize(236));
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.addRule(RelativeLayout.ALIGN_PARENT_START);
        tabBackground.setBackgroundColor(Color.parseColor("#F2F2F2"));
        rlLeft.addView(tabBackground, param);

        LinearLayout llTab = new LinearLayout(mContext);
        llTab.setOrientation(LinearLayout.VERTICAL);

        // The tab strip is added to the root, not to the column, and is realSize(8) wider than the
        // column. A tab can therefore reach past the column's end edge, across the divider.
        LayoutParams tabParam = new LayoutParams(rlLeft.getLayoutParams().width + realSize(8), realSize(236));
        tabParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tabParam.addRule(RelativeLayout.ALIGN_START, rlLeft.getId());
        addView(llTab, tabParam);

        // One size shared by the two separator lines: the column's width by realSize(1) high.
        LayoutParams itemParam = new LayoutParams(rlLeft.getLayoutParams().width, realSize(1));
        itemParam.addRule(RelativeLayout.ALIGN_PARENT_START);
        View line = new View(mContext);
        line.setBackgroundColor(Color.parseColor("#EBEBEB"));
        View line2 = new View(mContext);
        line2.setBackgroundColor(Color.parseColor("#EBEBEB"));
        llTab.addView(line, itemParam);

        llAccountTab = new LinearLayout(mContext);
        llAccountTab.setId(FunResUtil.generateViewId());
        llAccountTab.setOrientation(LinearLayout.HORIZONTAL);
        llAccountTab.setGravity(Gravity.CENTER);
        // Both tabs reuse these params: the column width plus realSize(7), by realSize(117). Two
        // tabs plus two one-unit lines fill the 236-unit strip exactly, since 117 + 117 + 1 + 1 =
        // 236.
        LayoutParams accountTabParam = new LayoutParams(rlLeft.getLayoutParams().width + realSize(7), realSize(117));
        accountTabParam.addRule(RelativeLayout.ALIGN_PARENT_START);
        llTab.addView(llAccountTab, accountTabParam);

        llTab.addView(line2, itemParam);

        llGameTab = new LinearLayout(mContext);
        llGameTab.setId(FunResUtil.generateViewId());
        llGameTab.setOrientation(LinearLayout.HORIZONTAL);
        llGameTab.setGravity(Gravity.CENTER);
        llTab.addView(llGameTab, accountTabParam);

        LayoutParams textParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParam.setMarginStart(realSize(9));

        ivAccount = new ImageView(mContext);
        llAccountTab.addView(ivAccount, new LayoutParams(realSize(47), realSize(41)));
        tvAccount = new TextView(mContext);
        tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvAccount.setTypeface(Typeface.DEFAULT_BOLD);
        tvAccount.setText(FunResUtil.getString("fp_account_ui__my_account"));
        llAccountTab.addView(tvAccount, textParam);

        ivGame = new ImageView(mContext);
        llGameTab.addView(ivGame, new LayoutParams(realSize(47), realSize(41)));
        tvGame = new TextView(mContext);
        tvGame.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvGame.setTypeface(Typeface.DEFAULT_BOLD);
        tvGame.setText(FunResUtil.getString("fp_account_ui__my_game"));
        llGameTab.addView(tvGame, textParam);


        //User Icon
        ImageView ivIcon = new ImageView(mContext);
        ivIcon.setId(FunResUtil.generateViewId());
        LayoutParams iconParam = new LayoutParams(realSize(162), realSize(162));
        iconParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconParam.topMargin = realSize(57);
        rlLeft.addView(ivIcon, iconParam);
        // Clipped to a circle when a bitmap of the app icon is available. Otherwise the plain icon
        // drawable is shown unclipped.
        Bitmap iconBitmap = AppUtils.getIconBitMap(getContext());
        if (iconBitmap != null) {
            RoundedBitmapDrawable circularBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), iconBitmap);
            circularBitmapDrawable.setCircular(true);
            ivIcon.setImageDrawable(circularBitmapDrawable);
        } else {
            ivIcon.setImageDrawable(AppUtils.getIcon(getContext()));
        }

        //id+名称
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setId(FunResUtil.generateViewId());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams layParam = new LayoutParams(LayoutParams.MATCH_PARENT, realSize(40));
        layParam.addRule(RelativeLayout.BELOW, ivIcon.getId());
        layParam.topMargin = realSize(10);
        rlLeft.addView(linearLayout, layParam);

        // Small square badge with a label, placed before the user's name in the same centered row.
        TextView idText = new TextView(mContext);
        idText.setTextColor(Color.WHITE);
        idText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(23));
        idText.setTypeface(Typeface.DEFAULT_BOLD);
        idText.setGravity(Gravity.CENTER);
        idText.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__black_bg"));
        idText.setText(FunResUtil.getString("fp_account_ui__account_id"));
        LayoutParams idParam = new LayoutParams(realSize(34), realSize(34));
        idParam.addRule(RelativeLayout.CENTER_VERTICAL);
        linearLayout.addView(idText, idParam);

        TextView name = new TextView(mContext);
        name.setId(FunResUtil.generateViewId());
        // Set once from the constructor's user and not refreshed afterwards.
        name.setText(mUser.userDisplayName);
        name.setTextColor(Color.parseColor("#333333"));
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams nameParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            nameParam.setMarginStart(realSize(7));
        } else {
            nameParam.leftMargin = realSize(7);
        }
        linearLayout.addView(name, nameParam);

        //切换账户
        btnSwitchAccount = new TextView(mContext);
        LayoutParams switchParam = new LayoutParams(realSize(149), realSize(49));
        switchParam.addRule(RelativeLayout.BELOW, name.getId());
        switchParam.topMargin = realSize(20);
        switchParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        switchParam.addRule(RelativeLayout.BELOW, linearLayout.getId());
        switchParam.topMargin = realSize(16);
        btnSwitchAccount.setTextColor(Color.parseColor("#C3C3C3"));
        btnSwitchAccount.setText(FunResUtil.getString("fp_account_ui__switch_account"));
        btnSwitchAccount.setGravity(Gravity.CENTER);
        // The button is created in every case but attached only when the build enables switching
        // and a delegate is registered. When it is not attached, its click listener can never
        // fire.
        if (ConfigManager.getInstance().getBuildInfo().isOpenSwitch == true && CallbackManager.getInstance().getFpxDelegate() != null) {
            rlLeft.addView(btnSwitchAccount, switchParam);
        }
        btnSwitchAccount.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__gray_btn"));

        btnSwitchAccount.setOnClickListener(v -> {
            if (userCenterListener != null) {
                userCenterListener.onSwitchAccount();
            }
        });



        //Setting
        llSetting = new LinearLayout(mContext);
        // The four pages fill the same right-hand area and overlap. selectRightView and the back
        // and game-tap handlers keep one of them visible at a time by toggling visibility.
        llSetting.setOrientation(LinearLayout.VERTICAL);
        LayoutParams llSetParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlRight.addView(llSetting, llSetParam);

        //Account
        llAccount = new LinearLayout(mContext);
        llAccount.setOrientation(LinearLayout.VERTICAL);
        LayoutParams llAccParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlRight.addView(llAccount, llAccParam);

        //Game
        llGame = new LinearLayout(mContext);
        llGame.setOrientation(LinearLayout.VERTICAL);
        LayoutParams llGameParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlRight.addView(llGame, llGameParam);

        //Role
        llRole = new LinearLayout(mContext);
        llRole.setOrientation(LinearLayout.VERTICAL);
        LayoutParams llRoleParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlRight.addView(llRole, llRoleParam);

        //初始化元素，放入Layout
        initRightViews(mContext);

        //初始化默认页面
        selectRightView(llAccountTab);

        //错误View
        empty = EmptyView.showEmpty(mContext, funSizeAdapter);
        // Added after the pages, so both sit above them in the right panel, centered and hidden at
        // first. New params are built from each view's own params so the centering rule can be
        // added.
        empty.setVisibility(GONE);
        LayoutParams emptyParams = new LayoutParams(empty.getLayoutParams());
        emptyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlRight.addView(empty, emptyParams);
        netWorkErr = NetWorkErrView.showNetWorkErr(mContext, funSizeAdapter, null);
        LayoutParams netParams = new LayoutParams(netWorkErr.getLayoutParams());
        netParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        netWorkErr.setVisibility(GONE);
        rlRight.addView(netWorkErr,netParams);


        // Each page switch also records an analytics click tagged with the user's uid.
        ivSetting.setOnClickListener(v -> {
            selectRightView(ivSetting);
            BIUtils.clickUserCenter("setting", String.valueOf(mUser.fpUid));
        });

        llAccountTab.setOnClickListener(v -> {
            selectRightView(llAccountTab);
            BIUtils.clickUserCenter("associated_account", String.valueOf(mUser.fpUid));
        });

        llGameTab.setOnClickListener(v -> {
            selectRightView(llGameTab);
            BIUtils.clickUserCenter("my_game", String.valueOf(mUser.fpUid));
        });
    }

    /**
     * Builds one RecyclerView per page, each with margins of realSize(24) on every side. Account
     * and setting taps are dispatched by comparing a row's title with the strings the rows were
     * built from. A title changed in one place must change in the other, or the tap is silently
     * ignored.
     */
    private void initRightViews(Context mContext) {
        LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int padding = realSize(24);
        param.setMargins(padding, padding, padding, padding);

        //Account
        rvAccount = new RecyclerView(mContext);
        accountAdapter = new AccountAdapter(FunSdk.getActivity(), new AccountAdapter.AccountClickListener() {
            @Override
            public void onAccountClick(AccountData accountData) {
                if (userCenterListener != null) {
                    // Email and phone are matched against localized strings, and facebook and
                    // Google against the exact literals used in refreshBindInfo. A title matching
                    // none of them does nothing.
                    if (accountData.title.equals(FunResUtil.getString("fp_account_ui__account_email"))) {
                        userCenterListener.openEmail();
                        BIUtils.clickUserCenter("email", String.valueOf(mUser.fpUid));
                    } else if (accountData.title.equals(FunResUtil.getString("fp_account_ui__account_phone"))) {
                        userCenterListener.openPhone();
                        BIUtils.clickUserCenter("phone_number", String.valueOf(mUser.fpUid));
                    } else if (accountData.title.equals("facebook")) {
                        userCenterListener.onClickFacebook();
                    } else if (accountData.title.equals("Google")) {
                        userCenterListener.onClickGoogle();
                    }
                }
            }
        });
        rvAccount.setAdapter(accountAdapter);
        rvAccount.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        llAccount.addView(rvAccount, param);
        // Fills the account rows at once; it relies on accountAdapter having been assigned just
        // above.
        refreshBindInfo();



        //Setting
        RecyclerView rvSetting = new RecyclerView(mContext);
        settingAdapter = new SettingAdapter(FunSdk.getActivity(), new SettingAdapter.SettingClickListener() {
            @Override
            public void onSettingClick(SettingData settingData) {
                // All three setting actions are skipped while no host listener is set, even though
                // none of them calls it.
                if (userCenterListener != null) {
                    if (settingData.title.equals(FunResUtil.getString("fp_account_ui__setting_privacy"))) {
                        BIUtils.clickUserCenter("privacy", String.valueOf(mUser.fpUid));
                        FPHelper.openPrivacyAgreement(getContext());
                    } else if (settingData.title.equals(FunResUtil.getString("fp_account_ui__setting_user_agree"))) {
                        FPHelper.openUserAgreement(getContext());
                    } else if (settingData.title.equals(FunResUtil.getString("fp_account_ui__setting_delete"))) {
                        CallbackManager.getInstance().callDeleteAccount();
                    }
                }
            }
        });
        rvSetting.setAdapter(settingAdapter);
        rvSetting.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        llSetting.addView(rvSetting, param);

        SettingData privacySetting = new SettingData(FunResUtil.getString("fp_account_ui__setting_privacy"), "", "android_asset://fp_res/fp__setting_privacy.png");
        SettingData userAgreementSetting = new SettingData(FunResUtil.getString("fp_account_ui__setting_user_agree"), "", "android_asset://fp_res/fp__setting_user.png");
        SettingData deleteAccountSetting = new SettingData(FunResUtil.getString("fp_account_ui__setting_delete"), "", "android_asset://fp_res/fp__setting_delete.png");
        settingList.add(privacySetting);
        settingList.add(userAgreementSetting);
        // The delete-account row is offered only when the build enables it. Row order is privacy,
        // user agreement, then delete.
        if (ConfigManager.getInstance().getBuildInfo().isDeleteAccountEnable) {
            settingList.add(deleteAccountSetting);
        }
        settingAdapter.updateList(settingList);


        //Game
        RecyclerView rvGame = new RecyclerView(mContext);
        // A game with zero roles never opens the role page and shows a maintenance toast instead.
        // Otherwise the role page opens at once. If roles are cached, only those whose app_id
        // equals the game's appId are shown: cached roles for apps A, B, A and a tap on A give two
        // rows. If nothing is cached, the host is asked for roles, and they arrive through
        // updateRoleList.
        gameAdapter = new GameAdapter(FunSdk.getActivity(), fpGame -> {
            if (fpGame.role_count != 0) {
                List<FPGameRole> roleList = new ArrayList<>();
                roleAdapter.setGameInfo(fpGame);
                if (!mRoleList.isEmpty()) {
                    for (FPGameRole role : mRoleList) {
                        if (role.app_id.equals(fpGame.appId)) {
                            roleList.add(role);
                        }
                    }
                    roleAdapter.updateList(roleList);
                } else {
                    if (userCenterListener != null)
                        userCenterListener.getRoleList(fpGame);
                }

                llGame.setVisibility(GONE);
                llRole.setVisibility(VISIBLE);
            } else {
                FPToast.show(FunResUtil.getString("fp_account_ui__system_maintain"), false);
            }

        });
        rvGame.setAdapter(gameAdapter);
        rvGame.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        llGame.addView(rvGame, param);

        //Role
        RecyclerView rvRole = new RecyclerView(mContext);
        // Role rows receive the role id given to the constructor.
        roleAdapter = new RoleAdapter(FunSdk.getActivity(), roleID);
        rvRole.setAdapter(roleAdapter);
        rvRole.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        llRole.addView(rvRole, param);

    }

    /**
     * First hides both error views. Then resets every tab to its unselected icon, grey text and no
     * background (resource 0), and highlights only the chosen view and shows its page. Choosing
     * the settings icon leaves both tabs unselected. An argument matching none of the three
     * changes no page visibility but still resets the styling.
     */
    private void selectRightView(View view) {
        if (netWorkErr != null) netWorkErr.setVisibility(GONE);
        if (empty != null) empty.setVisibility(GONE);

        String accIcon = "android_asset://user_center/fp__user_center_account_icon_normal.png";
        String setIcon = "android_asset://user_center/fp__user_center_setting_normal.png";
        String gameIcon = "android_asset://user_center/fp__user_center_game_icon_normal.png";
        int accountColor = Color.parseColor("#999999");
        int gameColor = Color.parseColor("#999999");
        int accBg = 0;
        int gameBg = 0;

        if (view == llAccountTab) {
            accountColor = Color.parseColor("#FE6917");
            // The selected-tab background has a separate right-to-left variant, picked by the
            // current layout direction.
            accBg = FunLanguageUtils.isLTR() ? FunResUtil.getDrawable("fp_user_center__tab_selected") : FunResUtil.getDrawable("fp_user_center__tab_selected_rtl");
            accIcon = "android_asset://user_center/fp__user_center_account_icon_selected.png";
            llAccount.setVisibility(VISIBLE);
            llGame.setVisibility(GONE);
            llSetting.setVisibility(GONE);
            llRole.setVisibility(GONE);
        } else if (view == llGameTab) {
            // Asks the host for fresh games and meanwhile shows the cached list. During
            // construction the listener is still null, but that first call selects the account tab
            // anyway.
            if (userCenterListener != null)
                userCenterListener.getGameList();
            gameColor = Color.parseColor("#FE6917");
            gameBg = FunLanguageUtils.isLTR() ? FunResUtil.getDrawable("fp_user_center__tab_selected") : FunResUtil.getDrawable("fp_user_center__tab_selected_rtl");

            llAccount.setVisibility(GONE);
            llGame.setVisibility(VISIBLE);
            gameAdapter.updateList(mGameList);
            llSetting.setVisibility(GONE);
            llRole.setVisibility(GONE);
            gameIcon = "android_asset://user_center/fp__user_center_game_icon_selected.png";

        } else if (view == ivSetting) {
            llAccount.setVisibility(GONE);
            llGame.setVisibility(GONE);
            llSetting.setVisibility(VISIBLE);
            llRole.setVisibility(GONE);
            setIcon = "android_asset://user_center/fp__user_center_setting_selected.png";
        }

        // All three icons are reloaded on each call, because any of them may have switched between
        // its normal and selected image.
        ImgLoader.load(setIcon).asDrawable().into(ivSetting);
        tvAccount.setTextColor(accountColor);
        tvGame.setTextColor(gameColor);
        ImgLoader.load(accIcon).asDrawable().into(ivAccount);
        ImgLoader.load(gameIcon).asDrawable().into(ivGame);
        llAccountTab.setBackgroundResource(accBg);
        llGameTab.setBackgroundResource(gameBg);

    }

    /**
     * Scales a size through the shared adapter. realSizeF is the float form, used where text sizes
     * are given in pixels.
     */
    private int realSize(int size) {
        return funSizeAdapter.realSize(size);
    }

    private float realSizeF(int size) {
        return funSizeAdapter.realSizeF(size);
    }

    /**
     * Most click handlers here do nothing until this is set, and selecting the game tab fetches
     * games only once it is set.
     */
    public void setViewListener(UserCenterListener userCenterListener) {
        this.userCenterListener = userCenterListener;
    }

    /**
     * Caches the list for the next time the game tab opens, but touches the page only when it is
     * visible. A null or empty list shows the empty view. A non-empty list leaves the empty view
     * as it was: only page switches and back hide it.
     */
    public void updateGameList(List<FPGame> gameList) {
        this.mGameList = gameList;
        if (llGame.getVisibility() == VISIBLE) {
            netWorkErr.setVisibility(GONE);
            if (empty != null) {
                if (gameList == null || gameList.isEmpty()) {
                    empty.setVisibility(VISIBLE);
                }
            }

            gameAdapter.updateList(mGameList);
        }
    }

    /**
     * Replaces the whole role cache. If the role page is showing, the received list is handed to
     * the adapter as is.
     */
    public void updateRoleList(List<FPGameRole> roleList) {
        this.mRoleList = roleList;
        if (llRole.getVisibility() == VISIBLE) {
            netWorkErr.setVisibility(GONE);
            roleAdapter.updateList(mRoleList);
        }
    }


    /**
     * Shows the network-error view over the current page and passes it the runnable. The view
     * stays visible until a page switch, a back step from roles, or a later list update hides it.
     */
    public void showErr(Runnable runnable) {
        netWorkErr.setVisibility(VISIBLE);
        netWorkErr.setRun(runnable);
    }

    /**
     * Host callbacks. The view calls getGameList, getRoleList, onBackPress, onSwitchAccount,
     * openEmail, openPhone, onClickFacebook and onClickGoogle from its tap and tab handlers.
     */
    public interface UserCenterListener {
        void getGameList();

        void getRoleList(FPGame game);

        void onBackPress();

        void onSwitchAccount();

        void openEmail();

        void openPhone();

        void openPolicy();

        void onClickFacebook();

        void onClickGoogle();

        void deleteAccount();
    }


    /**
     * Rebuilds the account rows whenever a bind succeeds, so newly bound accounts show their
     * display names without reopening the view. The view stops listening once it is closed.
     */
    private void registerEventHandler() {
        // Only the bind-success tag triggers a rebuild; every other event is ignored.
        eventListener = event -> {
            if (event.tag().equals("EVENT_BIND_ACTION_SUCCESS")) {
                refreshBindInfo();
            }
        };
        EventHandler.register(eventListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventHandler.unregister(eventListener);
    }

    /**
     * Reads bind state from the account manager's current user rather than mUser, so it reflects
     * binds made after the view opened. Each row shows the bound display name, or the localized
     * unbind text when there is no binding. A row is included only if its type is in the config's
     * bindSupportTypeList. Rows always come in the order email, phone, Facebook, Google, whatever
     * order the config uses: a supported list of Google then email gives email, then Google.
     */
    private void refreshBindInfo() {
        List<Integer> bindSupportTypeList = ConfigManager.getInstance().getConfig().bindSupportTypeList;
        // bind types: 101 phone, 102 email, 10 facebook, 13 google
        FPUser.BindInfo phone = AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE);
        FPUser.BindInfo email = AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL);
        FPUser.BindInfo facebook = AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK);
        FPUser.BindInfo google = AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE);

        String emailDisplay = FunResUtil.getString("fp_account_ui__unbind");
        if (email != null) {
            emailDisplay = email.displayName;
        }
        AccountData emailData = new AccountData(FunResUtil.getString("fp_account_ui__account_email"), emailDisplay, "android_asset://fp_res/fp__login_type_email.png");

        String phoneDisplay = FunResUtil.getString("fp_account_ui__unbind");
        if (phone != null) {
            phoneDisplay = phone.displayName;
        }
        AccountData phoneData = new AccountData(FunResUtil.getString("fp_account_ui__account_phone"), phoneDisplay, "android_asset://fp_res/fp__login_type_phone.png");

        String fbDisplay = FunResUtil.getString("fp_account_ui__unbind");
        if (facebook != null) {
            fbDisplay = facebook.displayName;
        }
        // This literal title, like Google below, is what the account tap handler compares against.
        AccountData facebookData = new AccountData("facebook", fbDisplay, "android_asset://fp_res/fp__login_type_facebook.png");

        String googleDisplay = FunResUtil.getString("fp_account_ui__unbind");
        if (google != null) {
            googleDisplay = google.displayName;
        }
        AccountData googleData = new AccountData("Google", googleDisplay, "android_asset://fp_res/fp__login_type_google.png");

        // Cleared before refilling, so repeated bind events do not duplicate rows.
        accountList.clear();

        if (bindSupportTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL)) {
            accountList.add(emailData);
        }
        if (bindSupportTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE)) {
            accountList.add(phoneData);
        }
        if (bindSupportTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK)) {
            accountList.add(facebookData);
        }
        if (bindSupportTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE)) {
            accountList.add(googleData);
        }

        accountAdapter.updateList(accountList);

    }
}
