/*
 * Full-screen user-center page that binds or replaces the phone or email of the logged-in account.
 * The constructor builds a blank left half and a grey right half that holds one step page at a
 * time, then opens the first step by mode. Each step is rebuilt through newPage, which clears the
 * right half. Steps read the current user's session key from AccountManager at click time, call
 * FPAccountAPI, and show the server's msg as a toast on failure. A successful bind updates
 * AccountManager and closes this page through FunViewManager under the fp-user-center group.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * Binds a phone (101) or an email (102) to the logged-in account from the user center.
 * Mode 1 (nothing bound yet): enter the phone or email, a code is sent to it, the code is checked
 * by FPAccountAPI.bind. Mode 2 (one is bound): a code is sent to the bound one and checked by
 * switchBindChecked, then the new one is entered and checked by switchBind.
 */
abstract class FPBindAccountView extends FunViewGroup<FPBindAccountView> {
    static final int MODE_BIND = 1;
    static final int MODE_SWITCH = 2;

    private final int bindType;
    private final String pageId;
    private final FrameLayout contentLayout;

    FPBindAccountView(Context context, int bindType, String pageId, int mode) {
        super(context);
        // Sets the design size before any getSizeAdapter call, because the steps built in this
        // constructor already scale their sizes.
        super.setAxureSize(1332, 750);
        // FunViewManager.closeView matches on this group and pageId when the page closes itself.
        setGroupAndViewId("fp-user-center", pageId);
        setCancelable(true);
        this.bindType = bindType;
        this.pageId = pageId;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        View empty = new View(context);
        // The two children each have weight 1 and split the width evenly. For example, a
        // 2400-pixel-wide screen gives 1200 pixels to the blank half and 1200 to the content.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        half.weight = 1;
        root.addView(empty, half);
        contentLayout = new FrameLayout(context);
        contentLayout.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        half = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        half.weight = 1;
        root.addView(contentLayout, half);
        addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Any mode other than MODE_SWITCH, including MODE_BIND, starts at the input step.
        if (mode == MODE_SWITCH) {
            showVerifyOldStep();
        } else {
            showInputStep();
        }
    }

    private String title() {
        // Any bind type other than phone gets the email title.
        return FunResUtil.getString(bindType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "fp_account_ui__account_phone" : "fp_account_ui__account_email");
    }

    /**
     * Looked up at each use, so every call sends the session key the manager holds at that moment.
     */
    private FPUser user() {
        return AccountManager.getInstance().getFpUser();
    }

    /**
     * Mode 2, first step: prove the bound phone or email with a code sent to it.
     */
    private void showVerifyOldStep() {
        LinearLayout page = newPage();
        // getBindInfo may return null, and the prompt then ends with a blank name.
        FPUser.BindInfo bound = user().getBindInfo(bindType);
        page.addView(text(FunResUtil.getString("fp_account_ui__code_sent_to") + " " + (bound == null ? "" : bound.displayName)));
        EditText etCode = input(FunResUtil.getString("fp_account_ui__input_code_hint"), InputType.TYPE_CLASS_NUMBER);
        page.addView(etCode, inputParams());
        // The code for the bound account is requested by session with the unbind purpose, so no
        // account text is typed in this step.
        page.addView(link(FunResUtil.getString("fp_account_ui__get_code"), v ->
                FPAccountAPI.sendCodeSession(bindType, ConstantInternal.VerifyCode.KEY_CODE_UNBIND, user().sessionKey,
                        result -> onCodeSent(result))));
        page.addView(button(FunResUtil.getString("fp_account_ui__next"), v -> {
            // The loading view is shown before the request and dismissed first thing in the
            // callback, whatever the result.
            FPLoadingView.showView();
            FPAccountAPI.switchBindChecked(user().sessionKey, bindType, etCode.getText().toString().trim(), result -> {
                FPLoadingView.dismissView();
                if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                    // Only a success code moves on. The new-account step is then built with
                    // isSwitch true, so its confirm button calls switchBind.
                    showNewAccountStep(true);
                } else {
                    FPToast.show(result.msg, false);
                }
            });
        }));
    }

    private void showInputStep() {
        showNewAccountStep(false);
    }

    /**
     * Enter the phone (with its country code) or the email, get a code for it, and bind it.
     */
    private void showNewAccountStep(boolean isSwitch) {
        LinearLayout page = newPage();
        EditText etCsc = null;
        // Only the phone flow gets a country code field. It is prefilled with the config's default
        // when a config is loaded, and left empty otherwise.
        if (bindType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
            FPConfig config = ConfigManager.getInstance().getConfig();
            etCsc = input("+", InputType.TYPE_CLASS_PHONE);
            etCsc.setText(config == null ? "" : config.defaultMobileCsc);
            page.addView(etCsc, inputParams());
        }
        EditText etKey = input(FunResUtil.getString(bindType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "fp_account_ui__please_input_phone_number"
                : "fp_account_ui__hint_login_email"), bindType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        page.addView(etKey, inputParams());
        EditText etCode = input(FunResUtil.getString("fp_account_ui__input_code_hint"), InputType.TYPE_CLASS_NUMBER);
        page.addView(etCode, inputParams());
        // A final copy lets the click lambdas capture this possibly null field.
        final EditText cscInput = etCsc;
        page.addView(link(FunResUtil.getString("fp_account_ui__get_code"), v -> {
            String key = etKey.getText().toString().trim();
            // Only emptiness is checked here; any other format problem comes back from the server
            // as result.msg.
            if (key.isEmpty()) {
                FPToast.show(FunResUtil.getString(bindType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE ? "fp_account_ui__phone_format_error" : "fp_account_ui__email_format_error"), false);
                return;
            }
            // The KEY_CODE_BIND purpose asks for a code sent to the new phone or email just typed.
            FPAccountAPI.sendCode(bindType, key, csc(cscInput), ConstantInternal.VerifyCode.KEY_CODE_BIND, result -> onCodeSent(result));
        }));
        page.addView(button(FunResUtil.getString("fp_account_ui__confirm"), v -> {
            String key = etKey.getText().toString().trim();
            String code = etCode.getText().toString().trim();
            // Both confirm paths share this callback. On success it hands the returned user to
            // AccountManager, then closes this page by its pageId.
            FPAccountAPI.ApiCallback<FPUser> callback = result -> {
                if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
                    AccountManager.getInstance().bindActionSuccess(result.data, false);
                    FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                    FunViewManager.closeView("fp-user-center", pageId);
                } else {
                    FPToast.show(result.msg, false);
                }
            };
            // isSwitch is true only when this step was reached from showVerifyOldStep after
            // switchBindChecked succeeded.
            if (isSwitch) {
                FPAccountAPI.switchBind(user().sessionKey, bindType, key, csc(cscInput), code, callback);
            } else {
                FPAccountAPI.bind(user().sessionKey, bindType, key, csc(cscInput), code, callback);
            }
        }));
    }

    private static String csc(EditText etCsc) {
        // Trims outer spaces and removes every plus sign, so " +86 " becomes "86". The email flow
        // has no field, so it passes an empty string.
        return etCsc == null ? "" : etCsc.getText().toString().trim().replace("+", "");
    }

    private void onCodeSent(FPResult<String> result) {
        if (result.code == ConstantInternal.Code.HTTP_CODE_SUCCESS) {
            FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
        } else {
            FPToast.show(result.msg, false);
        }
    }

    private LinearLayout newPage() {
        // Clearing first is what replaces the previous step, and that step's input fields are
        // dropped with it.
        contentLayout.removeAllViews();
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        ToolbarView toolbar = new ToolbarView(getContext(), title(), getSizeAdapter(), false);
        toolbar.setOnClosedListener(v -> FunViewManager.closeView("fp-user-center", pageId));
        page.addView(toolbar);
        // 60 design pixels. On a 2400 by 1080 screen the scale is min(2400/1332, 1080/750) =
        // min(1.80, 1.44) = 1.44, giving about 86 pixels.
        int margin = getSizeAdapter().realSize(60);
        page.setPadding(0, 0, 0, margin);
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(margin, 0, margin, 0);
        page.addView(body);
        contentLayout.addView(page);
        // Returns the padded inner body rather than the page, so steps add their fields below the
        // toolbar.
        return body;
    }

    private LinearLayout.LayoutParams inputParams() {
        // Each input is 100 design pixels tall with a 20-pixel gap above it, both scaled to the
        // screen.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getSizeAdapter().realSize(100));
        lp.topMargin = getSizeAdapter().realSize(20);
        return lp;
    }

    private TextView text(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#FF666666"));
        // Uses pixel units because the size is already scaled to the screen.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSizeAdapter().realSizeF(26));
        return textView;
    }

    private EditText input(String hint, int inputType) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(getSizeAdapter().realSize(20));
        bg.setColor(Color.WHITE);
        EditText editText = new EditText(getContext());
        editText.setSingleLine();
        editText.setBackground(bg);
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.setTextColor(Color.parseColor("#FF001111"));
        editText.setHintTextColor(Color.parseColor("#FF999999"));
        editText.setPaddingRelative(getSizeAdapter().realSize(30), 0, getSizeAdapter().realSize(30), 0);
        return editText;
    }

    private TextView link(String text, View.OnClickListener listener) {
        TextView textView = text(text);
        textView.setGravity(Gravity.END);
        textView.setTextColor(Color.parseColor("#FFFE6918"));
        textView.setPadding(0, getSizeAdapter().realSize(20), 0, 0);
        textView.setOnClickListener(listener);
        return textView;
    }

    private TextView button(String text, View.OnClickListener listener) {
        TextView textView = text(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // ImgLoader loads the asset image as a drawable into this text view, giving the button its
        // look.
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(textView);
        textView.setOnClickListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getSizeAdapter().realSize(99));
        lp.topMargin = getSizeAdapter().realSize(40);
        textView.setLayoutParams(lp);
        return textView;
    }

    @Override
    public void closeCurrentView() {
        // Slides out to the right, then removes itself from its parent in a task posted to the
        // view's queue. Unlike the base class, this does not call FunViewManager.closeView.
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });
    }
}
