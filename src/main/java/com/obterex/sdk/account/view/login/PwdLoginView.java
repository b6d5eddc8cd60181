/*
 * Builds, entirely in code, the account-and-password login screen of the account UI. The screen
 * has a toolbar, account and password fields with a show-password toggle, a forgot-password link,
 * a login button, a row of alternative login channels built from the given ids, and a
 * privacy-agreement checkbox with linked text. Every widget is created and laid out once in init,
 * each one positioned below the previous through generated view ids. User actions are reported
 * only through the OnPwdLoginListener set by the host, and the screen keeps the checkbox state
 * shared with ConfigManager's build info. The login button's look is refreshed whenever either
 * field or the checkbox changes.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPDialog;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout holding the whole password login form, so sibling widgets can be stacked with
 * BELOW rules on their generated ids.
 */
public class PwdLoginView extends RelativeLayout {
    /**
     * Mirrors the privacy-agreement checkbox. It is seeded from build info in init and written
     * back there on every toggle. It gates the login button, guest login and the button styling.
     */
    private boolean isChecked = false;
    /**
     * True while the password is shown in plain text; flipped by the eye icon's click handler.
     */
    private boolean isEye = false;
    /**
     * May be null; every callback checks it before use, so clicks made before
     * setOnPwdLoginListener are silently dropped.
     */
    private OnPwdLoginListener onPwdLoginListener;
    /**
     * Kept as a field so refreshNextOnClick and stopButtonAnimation can restyle or stop it after
     * init has returned.
     */
    private ButtonView nextView;
    private EditText etUser;
    private EditText etPass;

    /**
     * All pixel sizes in this view go through this adapter's realSize or realSizeF, instead of
     * being used as raw values.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);

    /**
     * The constructor builds the full view tree immediately. channelIds decides which alternative
     * login buttons appear and may be null.
     */
    public PwdLoginView(Context context, List<Integer> channelIds) {
        super(context);

        init(context, channelIds);
    }

    /**
     * Children are added in dependency order. Each BELOW rule refers to an id assigned earlier, so
     * a widget must get its id before anything is laid out below it.
     */
    public void init(Context context, List<Integer> channelIds) {
        // Read before any widget is built, so the checkbox image and the first button styling
        // reflect the stored agreement choice.
        isChecked = ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree;


        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        View backgroundView = new View(context);
        // Ids come from generateViewId so RelativeLayout rules can refer to these programmatic
        // views.
        backgroundView.setId(FunResUtil.generateViewId());
        backgroundView.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        addView(backgroundView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ToolbarView toolbar = new ToolbarView(context, FunResUtil.getString("fp_account_ui__login_pwd"), funSizeAdapter, false);
        toolbar.setId(FunResUtil.generateViewId());
        // The close button of the toolbar is forwarded to the listener's onToolbarClosed, which
        // comes from OnToolbarListener.
        toolbar.setOnClosedListener(v -> {
            if (onPwdLoginListener != null) {
                onPwdLoginListener.onToolbarClosed();
            }
        });
        addView(toolbar);


        RelativeLayout.LayoutParams params;

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, toolbar.getId());
        // A negative top margin pulls the tip text up over the bottom edge of the toolbar by 20
        // adapted units.
        params.topMargin = -funSizeAdapter.realSize(20);

        TextView tvTips = new TextView(getContext());
        tvTips.setId(FunResUtil.generateViewId());
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        tvTips.setTextColor(Color.parseColor("#FF999999"));
        addView(tvTips, params);

        // Builds from FPX SDK hide the tip row at this point, before its text is built.
        if (ConfigManager.getInstance().getBuildInfo().isFromFPXSDK) {
            tvTips.setVisibility(GONE);
        }

        String account;
        // The account label text depends on the configured game area: the CN area uses its own
        // string resource.
        if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
            account = FunResUtil.getString("fp_account_ui__obterex_account_cn");
        } else {
            account = FunResUtil.getString("fp_account_ui__obterex_account");
        }
        // The clickable label comes first and is followed by the tips string. For example, the
        // label "Acc" plus " tips" gives "Acc tips", and the link span then covers indexes 0 to 3.
        String source = account + FunResUtil.getString("fp_account_ui__login_kg_tips");

        SpannableString accountRule = new SpannableString(source);

        // Opens the configured tipsUrl in a browser and draws the label underlined.
        ClickableSpan accountSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                FPHelper.openBrowser(getContext(), ConfigManager.getInstance().getConfig().tipsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }

        };
        // The span is only attached when the label is actually found in the combined text. Any
        // exception from setSpan is printed and otherwise ignored, leaving the plain text.
        try {
            int startIndex = source.indexOf(account);
            if (startIndex >= 0) {
                accountRule.setSpan(accountSpan, startIndex, startIndex + account.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // LinkMovementMethod is required for ClickableSpan taps to reach onClick; without it the
        // text would render but not respond.
        tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvTips.setText(accountRule);
        tvTips.setVisibility(GONE);

        // Rounded card that wraps the account field. The card is 110 units tall, while the field
        // inside it is 100 units.
        ShadowViewCard user_bg = new ShadowViewCard(context,
                funSizeAdapter.realSize(10),
                funSizeAdapter.realSize(0),
                funSizeAdapter.realSize(6),
                Color.parseColor("#05000000"));
        user_bg.setId(FunResUtil.generateViewId());
        params = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(110));
        params.addRule(BELOW, toolbar.getId());
        params.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(40), funSizeAdapter.realSize(60), 0);
        addView(user_bg, params);

        // The field is stored in a field of the class because the login click and
        // refreshNextOnClick read its text later.
        etUser = createInput(context);
        etUser.setId(FunResUtil.generateViewId());
        params = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        user_bg.addView(etUser, params);


        ShadowViewCard pass_bg = new ShadowViewCard(context,
                funSizeAdapter.realSize(10),
                funSizeAdapter.realSize(0),
                funSizeAdapter.realSize(6),
                Color.parseColor("#05000000"));
        pass_bg.setId(FunResUtil.generateViewId());
        params = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(110));
        params.addRule(BELOW, user_bg.getId());
        params.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(20), funSizeAdapter.realSize(60), 0);
        addView(pass_bg, params);

        // Same card-and-field arrangement as the account input, placed 20 units below it.
        etPass = createPassword(context);
        etPass.setId(FunResUtil.generateViewId());
        params = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        pass_bg.addView(etPass, params);

        // The eye icon sits at the end of the password card. The field's wider end padding, set in
        // createPassword, keeps typed text from running under it.
        ImageView eye = createEye();
        LayoutParams eye_params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        eye_params.addRule(CENTER_IN_PARENT);
        eye_params.addRule(ALIGN_PARENT_END);
        pass_bg.addView(eye, eye_params);
        // Toggles between visible and masked password, swapping the icon to match.
        eye.setOnClickListener(v -> {
            isEye = !isEye;
            if (isEye) {
                ImgLoader.load("android_asset://fp_res/fp__login_eye_true.png").into(eye);
                etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                ImgLoader.load("android_asset://fp_res/fp__login_eye_false.png").into(eye);
                etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Changing the input type resets the caret, so it is moved back to the end of the
            // current text.
            etPass.setSelection(etPass.getText().toString().length());
        });


        // Row holding the forgot-password icon and link, aligned to the end edge below the
        // password card.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setId(FunResUtil.generateViewId());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.END);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, pass_bg.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.topMargin = funSizeAdapter.realSize(26);
        addView(linearLayout, params);


        ImageView imgForgetPwd = new ImageView(getContext());
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                funSizeAdapter.realSize(27), funSizeAdapter.realSize(27));
        ImgLoader.load("android_asset://fp_res/fp__forget_pwd.png").into(imgForgetPwd);
        lineParams.setMarginEnd(funSizeAdapter.realSize(12));
        linearLayout.addView(imgForgetPwd, lineParams);

        TextView tvForgetPwd = new TextView(getContext());
        tvForgetPwd.setId(FunResUtil.generateViewId());
        lineParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lineParams.setMarginEnd(funSizeAdapter.realSize(65));
        tvForgetPwd.setGravity(Gravity.CENTER_VERTICAL);
        tvForgetPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(22));
        tvForgetPwd.setTextColor(Color.parseColor("#FFFE6918"));
        tvForgetPwd.setText(FunResUtil.getString("fp_account_ui__forget"));

        // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing must
        // be enabled again afterwards.
        TextPaint tp = tvForgetPwd.getPaint();
        tvForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tp.setAntiAlias(true);// 抗锯齿

        linearLayout.addView(tvForgetPwd, lineParams);
        // Forgot password only shows a dialog with an explanatory string; it does not report
        // anything to the listener.
        tvForgetPwd.setOnClickListener(v -> {
            FPDialog.showView(FunResUtil.getString("fp_account_ui__forget_tips"));
        });

        // The button starts in the dimmed orange text color. refreshNextOnClick switches it to
        // white once the form is complete.
        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__login"), funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        params = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        params.addRule(BELOW, linearLayout.getId());
        params.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(25), funSizeAdapter.realSize(60), 0);
        addView(nextView, params);
        // The button stays clickable whatever its styling. The checks run in this order: agreement
        // first, then debounce, and only then the listener is called with the raw field text.
        nextView.setOnButtonClickListener(v -> {

            // Without agreement a toast is shown and the button is stopped, so it does not remain
            // in its clicked state.
            if (!isChecked) {
                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                nextView.stop();
                return;
            }

            // Rapid repeat taps, as judged by FPClickUtils, are dropped. The button is stopped and
            // the drop is logged.
            if (FPClickUtils.isFastClick()) {
                nextView.stop();
                FunLog.e("[EmailLoginView|getCode] fast click");
                return;
            }
            // On success the button is not stopped here. The host is expected to call
            // stopButtonAnimation once the login attempt finishes.
            if (onPwdLoginListener != null) {
                if (etUser != null && etPass != null) {
                    String user = etUser.getText().toString();
                    String pass = etPass.getText().toString();
                    onPwdLoginListener.onNext(user, pass);
                }
            }
        });

        // Both fields restyle the login button after every edit. Only afterTextChanged does any
        // work.
        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextOnClick();
            }
        });
        etPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextOnClick();
            }
        });

        // Divider row with the word OR. Both lines have weight 1, so they take equal shares of the
        // width left over after the text.
        LinearLayout llayout = new LinearLayout(context);
        llayout.setId(FunResUtil.generateViewId());
        llayout.setGravity(Gravity.CENTER_VERTICAL);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, nextView.getId());
        params.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(15), funSizeAdapter.realSize(60), 0);
        addView(llayout, params);
        View left = new View(context);
        left.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        llp.weight = 1;
        llp.setMarginEnd(funSizeAdapter.realSize(34));
        llayout.addView(left, llp);

        TextView tvOr = new TextView(context);
        tvOr.setText("OR");
        tvOr.setTextColor(Color.parseColor("#FFC3C3C5"));
        llayout.addView(tvOr);

        View right = new View(context);
        right.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        llp.weight = 1;
        llp.setMarginStart(funSizeAdapter.realSize(34));
        llayout.addView(right, llp);

        // ThirdView builds the container first, and addThird later appends one icon per channel
        // into that container.
        ThirdView thirdView = new ThirdView();
        LinearLayout thirdLayout = thirdView.createView(context);
        thirdLayout.setId(FunResUtil.generateViewId());
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, llayout.getId());
        params.topMargin = funSizeAdapter.realSize(15);
        params.setMarginStart(funSizeAdapter.realSize(60));
        params.setMarginEnd(funSizeAdapter.realSize(60));
        addView(thirdLayout, params);

        // A null list is treated as empty, which leaves the channel row with no icons.
        List<Integer> ids = channelIds != null ? channelIds : new ArrayList<>();

        // login channel ids: 10 facebook, 13 google, 16 tw, 101 phone, 102 email, 10087 guest
        for (int id : ids) {
            // Ids not matched by any case are skipped because there is no default branch. A
            // repeated id adds its icon again for each occurrence.
            switch (id) {
                case ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE: {
                    thirdView.addThird("android_asset://fp_res/fp__login_type_google.png",
                            Gravity.CENTER, v -> {
                                if (onPwdLoginListener != null) {
                                    onPwdLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE);
                                }
                            });
                }
                break;
                case ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK: {
                    thirdView.addThird("android_asset://fp_res/fp__login_type_facebook.png",
                            Gravity.CENTER, v -> {
                                if (onPwdLoginListener != null) {
                                    onPwdLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK);
                                }
                            });
                }
                break;
                case ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL:
                    thirdView.addThird("android_asset://fp_res/fp__login_type_email.png",
                            Gravity.CENTER, v -> {
                                if (onPwdLoginListener != null) {
                                    onPwdLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL);
                                }
                            });
                    break;
                case ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE:
                    thirdView.addThird("android_asset://fp_res/fp__login_type_phone.png",
                            Gravity.CENTER, v -> {
                                if (onPwdLoginListener != null) {
                                    onPwdLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE);
                                }
                            });
                    break;
                case ConstantInternal.LoginType.KEY_LOGIN_TYPE_TW:
                    thirdView.addThird("android_asset://fp_res/fp__login_type_tw.png",
                            Gravity.CENTER, v -> {
                                if (onPwdLoginListener != null) {
                                    onPwdLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_TW);
                                }
                            });
                    break;
                // Guest login is the only channel that also requires the agreement checkbox.
                // Without it, a toast is shown and the listener is not called.
                case ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST: {
                    thirdView.addThird(
                            "android_asset://fp_res/fp__login_type_guest.png",
                            Gravity.CENTER,
                            v -> {
                                if (isChecked) {
                                    if (onPwdLoginListener != null) {
                                        onPwdLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
                                    }
                                } else {
                                    FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"));
                                }
                            });
                }
                break;
            }
        }

        // Bottom row with the agreement checkbox and the linked policy text. It is indented 112
        // units from the start edge.
        RelativeLayout bottomRlayout = new RelativeLayout(context);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, thirdLayout.getId());
        params.topMargin = funSizeAdapter.realSize(20);
        params.setMarginStart(funSizeAdapter.realSize(112));
        addView(bottomRlayout, params);

        ImageView checkedView = new ImageView(context);
        checkedView.setId(FunResUtil.generateViewId());
        checkedView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The initial image follows the stored agreement value read at the top of init.
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkedView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkedView);
        }
        bottomRlayout.addView(checkedView, new LayoutParams(
                funSizeAdapter.realSize(34), funSizeAdapter.realSize(34)));
        checkedView.setOnClickListener(v -> {
            refreshCheckedView(checkedView);
        });


        TextView privacyText = new TextView(context);
        privacyText.setTextColor(Color.parseColor("#FF999999"));
        // The linked text is built before the size and gravity are applied. The spans carry their
        // own color and underline settings.
        setPrivacyText(privacyText);
        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(24));
        privacyText.setIncludeFontPadding(false);
        privacyText.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.setMarginStart(funSizeAdapter.realSize(18));
        rlp.topMargin = funSizeAdapter.realSize(2);
        rlp.addRule(RelativeLayout.END_OF, checkedView.getId());
        bottomRlayout.addView(privacyText, rlp);

    }

    private void setPrivacyText(TextView privacyText) {
        String user_agreement_note = FunResUtil.getString("fp_account_ui__user_agreement_note");
        String privacy_note = FunResUtil.getString("fp_account_ui__privacy_note");
        String privacy_user_note = FunResUtil.getString("fp_account_ui__privacy_user_note");

        SpannableString spannableString = new SpannableString(user_agreement_note);

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                FPHelper.openPrivacyAgreement(getContext());
            }

            // Links are drawn in blue without an underline, which overrides ClickableSpan's
            // default link style.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        // Each span is attached in its own try block, so a failure on the first still lets the
        // second link be attached.
        try {
            int startIndex = user_agreement_note.indexOf(privacy_note);
            if (startIndex > -1) {
                spannableString.setSpan(privacySpan, startIndex, startIndex + privacy_note.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                FPHelper.openUserAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            int startIndex = user_agreement_note.indexOf(privacy_user_note);
            if (startIndex > -1) {
                spannableString.setSpan(userSpan, startIndex, startIndex + privacy_user_note.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(spannableString);
    }

    /**
     * Flips the agreement state, swaps the checkbox image, and restyles the login button. It then
     * writes the value back into shared build info, so code that later reads isDefaultPrivacyAgree
     * sees this choice.
     */
    private void refreshCheckedView(ImageView checkedView) {
        isChecked = !isChecked;
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkedView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkedView);
        }
        refreshNextOnClick();
        ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree = isChecked;

    }


    /**
     * Single-line account input on a white rounded background. IME_FLAG_NO_FULLSCREEN keeps the
     * keyboard from switching to a full-screen editor in landscape.
     */
    private EditText createInput(Context context) {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        backgroundDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        EditText editText = new EditText(context);
        editText.setId(FunResUtil.generateViewId());
        editText.setSingleLine();
        editText.setBackground(backgroundDrawable);
        editText.setHintTextColor(Color.parseColor("#FF999999"));
        editText.setPadding(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(30), 0);
        editText.setTextColor(Color.parseColor("#FF001111"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        editText.setHint(FunResUtil.getString("fp_account_ui__input_account_hint"));
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        editText.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        return editText;
    }

    /**
     * Masked password input. Compared with the account input, its end padding is 80 instead of 30,
     * to leave room for the eye icon.
     */
    private EditText createPassword(Context context) {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        backgroundDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        EditText editText = new EditText(context);
        editText.setId(FunResUtil.generateViewId());
        editText.setSingleLine();
        editText.setBackground(backgroundDrawable);
        editText.setHintTextColor(Color.parseColor("#FF999999"));
        editText.setPaddingRelative(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(80), 0);
        editText.setTextColor(Color.parseColor("#FF001111"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        editText.setHint(FunResUtil.getString("fp_account_ui__input_pwd_hint"));
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        // The input type is set last and starts masked, which matches isEye starting as false.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        return editText;
    }

    /**
     * The 16-unit padding on every side enlarges the tap area around the icon. It starts with the
     * closed-eye image, which matches the masked field.
     */
    private ImageView createEye() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int px = funSizeAdapter.realSize(16);
        imageView.setPadding(px, px, px, px);
        ImgLoader.load("android_asset://fp_res/fp__login_eye_false.png").into(imageView);
        return imageView;
    }

    /**
     * Builds a centered TextView with the login label, loading the button image into it through
     * ImgLoader's drawable path.
     */
    private TextView createNextButton(Context context) {
        TextView textView = new TextView(context);
        textView.setId(FunResUtil.generateViewId());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Color.parseColor("#FFFFAD80"));
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(textView);
        textView.setText(FunResUtil.getString("fp_account_ui__login"));
        return textView;

    }

    /**
     * The button is shown as active only when agreement is checked and both fields are non-empty.
     * The null check covers calls made before nextView exists. Because both fields are created
     * before it, a non-null nextView means etUser and etPass are also set.
     */
    private void refreshNextOnClick() {
        if (nextView == null) {
            return;
        }
        if (isChecked &&
                !(etUser.getText().toString().isEmpty()) &&
                !(etPass.getText().toString().isEmpty())) {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            // Active state: white text and a press that shrinks the button to 95% over 150 ms.
            addClickScale(nextView, 0.95f, 150);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            // Inactive state: a scale of 1.0 with zero duration, so pressing produces no visible
            // shrink.
            addClickScale(nextView, 1.0f, 0);
        }
    }


    /**
     * Each call replaces the view's previous touch listener rather than stacking a new one.
     * Press-down animates to the given scale, and release or cancel animates back to 1.
     */
    private void addClickScale(View view, float scale, long duration) {
        if (view == null) return;
        view.setOnTouchListener(((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
                    break;
            }
            // Returning false leaves the touch event unconsumed, so the normal click handling of
            // the button still runs.
            return false;
        }));
    }


    /**
     * Lets the host stop the login button after handling onNext, since the success path of the
     * click does not stop it.
     */
    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }
    }

    public void setOnPwdLoginListener(OnPwdLoginListener onPwdLoginListener) {
        this.onPwdLoginListener = onPwdLoginListener;
    }

    /**
     * Callbacks to the host. onNext receives the typed account and password, and toLogin receives
     * one of the ConstantInternal.LoginType constants for the chosen channel.
     */
    public interface OnPwdLoginListener extends OnToolbarListener {
        void onNext(String account, String pwd);

        void toLogin(int loginType);
    }
}
