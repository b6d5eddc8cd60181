/*
 * Builds a phone-number login screen in code: a country-code picker, a phone field, a get-code
 * button, alternative login icons and a privacy-consent checkbox, all stacked inside one
 * RelativeLayout. The constructor stores its inputs and calls init, which creates every child and
 * chains them vertically with generated ids and BELOW rules. User actions go out through
 * OnPhoneLoginListener: onNext with the code and number, toLogin with a login type,
 * onToolbarClosed on close. The consent flag isChecked is read from and written back to the
 * ConfigManager build info, and it gates both the button and the guest login. Two popups, a
 * country list and a one-time guest hint, are created lazily and held in fields.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class PhoneLoginView extends RelativeLayout {
    /**
     * Set only when loginList contains the guest type; init uses it to decide whether to schedule
     * the guest hint popup.
     */
    View guestView = null;
    EditText etPhone;
    TextView cscText;
    /**
     * Country code without a plus sign; createCountryCode prefixes "+" when showing it.
     */
    private final String defaultCsc;
    /**
     * Backs the country popup; a row's position is used directly as an index into this list.
     */
    private final List<FPConfig.CscCountry> cscCountries;
    OnPhoneLoginListener onPhoneLoginListener;
    /**
     * Country-list popup, created on first open and reused afterwards.
     */
    PopupWindow popupWindow;
    /**
     * Guest hint popup; nulled on dismissal so dismissGuestPop does nothing once it is gone.
     */
    PopupWindow guestPopupWindow;
    /**
     * Consent state; it decides the button color and whether the get-code and guest actions
     * proceed.
     */
    private boolean isChecked = false;
    private final int pageType;
    ButtonView nextView;
    /**
     * Every pixel size in this view goes through this adapter's realSize or realSizeF.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);

    /**
     * init must run after these fields are assigned, because createCountryCode reads defaultCsc
     * while the layout is built.
     */
    public PhoneLoginView(Context context, String csc, List<FPConfig.CscCountry> cscCountries, List<Integer> loginList, int pageType) {
        super(context);
        this.defaultCsc = csc;
        this.cscCountries = cscCountries;
        this.pageType = pageType;
        init(context, loginList);
    }

    /**
     * Views are added in a fixed order, and each later one is placed BELOW the id of an earlier
     * one, so the generated ids must be set before they are used in rules.
     */
    public void init(Context context, List<Integer> loginList) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Read before any view is built so the checkbox image and the first button state match the
        // stored consent.
        isChecked = ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree;
        {
            // Added first so it is drawn behind every other child as the full-size background.
            View view = new View(context);
            view.setId(FunResUtil.generateViewId());
            view.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
            addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        ShadowViewCard bottomView;
        {
            ToolbarView toolbar = new ToolbarView(context, FunResUtil.getString("fp_account_ui__login_phone"), funSizeAdapter, false);
            toolbar.setId(FunResUtil.generateViewId());
            // Hides the guest hint before telling the listener, so the popup does not stay
            // attached while the screen closes.
            toolbar.setOnClosedListener(v -> {
                dismissGuestPop();
                if (onPhoneLoginListener != null) {
                    onPhoneLoginListener.onToolbarClosed();
                }
            });
            addView(toolbar);

            LayoutParams layoutParams;
            {
                layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.BELOW, toolbar.getId());

                TextView tips = new TextView(getContext());
                tips.setId(FunResUtil.generateViewId());
                tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
                tips.setTextColor(Color.parseColor("#FF999999"));
                addView(tips, layoutParams);
                String text;
                // The account label depends on the game area; the CN build uses its own string.
                if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
                    text = FunResUtil.getString("fp_account_ui__obterex_account_cn");
                } else {
                    text = FunResUtil.getString("fp_account_ui__obterex_account");
                }
                // The label is the prefix of tipsText, so indexOf below finds it at 0; for a label
                // of length 7 the link covers characters 0 to 7.
                String tipsText = text + FunResUtil.getString("fp_account_ui__login_kg_tips");
                SpannableString tipsSpanned = new SpannableString(tipsText);
                ClickableSpan tipsSpan = new ClickableSpan() {
                    @Override
                    public void onClick(final View widget) {
                        FPHelper.openBrowser(getContext(), ConfigManager.getInstance().getConfig().tipsUrl);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(true);
                    }
                };
                // A failure while setting the span is printed and skipped, and the tips text still
                // shows without a link.
                try {
                    int start = tipsText.indexOf(text);
                    if (start >= 0) {
                        tipsSpanned.setSpan(tipsSpan, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Without LinkMovementMethod the ClickableSpan would draw but never receive taps.
                tips.setMovementMethod(LinkMovementMethod.getInstance());
                tips.setText(tipsSpanned);
                if (ConfigManager.getInstance().getBuildInfo().isFromFPXSDK) {
                    if (pageType == ConstantInternal.ActionCode.PAGE_TYPE_OPEN_USER_CENTER) {
                        tips.setText(FunResUtil.getString("fp_account_ui__login_guest_tips"));
                    } else {
                        tips.setVisibility(View.GONE);
                    }
                }
                tips.setVisibility(View.GONE);

            }

            // Card for the country-code box; it sits at the left, and the phone card below is
            // placed right of it and aligned to its top.
            ShadowViewCard ccBottomView = new ShadowViewCard(context, funSizeAdapter.realSize(20), funSizeAdapter.realSize(0), funSizeAdapter.realSize(6), Color.parseColor("#05000000"));
            ccBottomView.setId(FunResUtil.generateViewId());
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(110));
            layoutParams.addRule(RelativeLayout.BELOW, toolbar.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = funSizeAdapter.realSize(60);
            layoutParams.topMargin = funSizeAdapter.realSize(80);
            layoutParams.rightMargin = funSizeAdapter.realSize(10);
            addView(ccBottomView, layoutParams);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setId(FunResUtil.generateViewId());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            View cscCode;
            {
                LayoutParams newLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(100));
                ccBottomView.addView(linearLayout, newLayoutParams);

                // Also assigns the cscText field, which the button click and the country popup
                // later read.
                cscCode = createCountryCode(context);
                linearLayout.addView(cscCode, new LinearLayout.LayoutParams(funSizeAdapter.realSize(120), funSizeAdapter.realSize(100)));

            }
            //手机号
            bottomView = new ShadowViewCard(context, funSizeAdapter.realSize(20), funSizeAdapter.realSize(0), funSizeAdapter.realSize(6), Color.parseColor("#05000000"));
            bottomView.setId(FunResUtil.generateViewId());
            {
                layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(110));
                layoutParams.leftMargin = funSizeAdapter.realSize(10);
                layoutParams.rightMargin = funSizeAdapter.realSize(70);
                layoutParams.addRule(RelativeLayout.BELOW, toolbar.getId());
                layoutParams.addRule(RelativeLayout.RIGHT_OF, ccBottomView.getId());
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, ccBottomView.getId());
                layoutParams.setMargins(0, 0, funSizeAdapter.realSize(60), 0);
                etPhone = createPhone(context);
                etPhone.setId(FunResUtil.generateViewId());
                RelativeLayout.LayoutParams tempLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
                addView(bottomView, layoutParams);

                bottomView.addView(etPhone, tempLayoutParams);
            }

            // The keyboard is hidden first and the popup opens 100 ms later; the width is measured
            // when the delayed runnable runs, for example 120 + 500 + 20 = 640 when realSize(20)
            // returns 20.
            cscCode.setOnClickListener(v -> {
                hideKeyBoard(etPhone);
                etPhone.postDelayed(() ->
                        showCscPop(cscCode, cscCode.getMeasuredWidth() + bottomView.getMeasuredWidth() + funSizeAdapter.realSize(20)), 100);
            });
        }
        {
            //verify view
            nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__get_code"), funSizeAdapter);
            nextView.setId(FunResUtil.generateViewId());
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
            layoutParams.addRule(RelativeLayout.BELOW, bottomView.getId());
            layoutParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(126), funSizeAdapter.realSize(60), 0);
            addView(nextView, layoutParams);
            // Checks run in order: no consent shows a toast, a fast repeat click is dropped, and
            // both reset the button with stop() before returning.
            nextView.setOnButtonClickListener(v -> {
                if (!isChecked) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                    nextView.stop();
                    return;
                }
                if (FPClickUtils.isFastClick()) {
                    FunLog.e("[PhoneLoginView|getCode] fast click");
                    nextView.stop();
                    return;
                }
                // The number is passed as typed, even when empty; emptiness only changes the
                // button color.
                if (onPhoneLoginListener != null && cscText != null && etPhone != null) {
                    // Only the plus sign is stripped, so "+86" is sent as "86".
                    String csc = cscText.getText().toString().replace("+", "");
                    onPhoneLoginListener.onNext(csc, etPhone.getText().toString());
                }
            });
            etPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit re-evaluates the button color and press effect against the current
                    // text and consent.
                    refreshNextOnClick();
                }
            });
            // Returns false so the EditText still handles the touch normally, such as focusing and
            // opening the keyboard.
            etPhone.setOnTouchListener((v, event) -> {
                dismissGuestPop();
                return false;
            });
        }
        LinearLayout layout;
        {
            layout = new LinearLayout(context);
            layout.setId(FunResUtil.generateViewId());
            layout.setGravity(Gravity.CENTER_VERTICAL);
            {
                // Row with the "OR" divider, two weighted lines that split the leftover width
                // equally around the text.
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, nextView.getId());
                layoutParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(15), funSizeAdapter.realSize(60), 0);
                addView(layout, layoutParams);
            }

            {
                {
                    View view = new View(context);
                    view.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
                    layoutParams.weight = 1;
                    layoutParams.setMarginEnd(funSizeAdapter.realSize(34));
                    layout.addView(view, layoutParams);
                }

                {
                    TextView textView = new TextView(context);
                    textView.setText("OR");
                    textView.setTextColor(Color.parseColor("#FFC3C3C5"));
                    layout.addView(textView);
                }

                {
                    View view = new View(context);
                    view.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
                    layoutParams.weight = 1;
                    layoutParams.setMarginStart(funSizeAdapter.realSize(34));
                    layout.addView(view, layoutParams);
                }
            }
        }

        LinearLayout linearLayout;
        {
            // The ThirdView layout is placed before any icons are added; addThird fills it as the
            // loop runs.
            ThirdView thirdView = new ThirdView();
            linearLayout = thirdView.createView(context);
            linearLayout.setId(FunResUtil.generateViewId());
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, layout.getId());
            layoutParams.topMargin = funSizeAdapter.realSize(20);
            layoutParams.setMarginStart(funSizeAdapter.realSize(60));
            layoutParams.setMarginEnd(funSizeAdapter.realSize(60));
            addView(linearLayout, layoutParams);
            // A null list is treated as empty, which leaves the icon row with nothing in it.
            if (loginList == null) {
                loginList = new ArrayList<>();
            }
            // Each listed type adds one icon, in list order; a type matching no case adds nothing,
            // and a repeated type adds a second icon.
            for (int type : loginList) {
                String url = "";
                switch (type) {
                    case ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK:
                        url = "android_asset://fp_res/fp__login_type_facebook.png";
                        thirdView.addThird(url, Gravity.CENTER, v -> {
                            if (onPhoneLoginListener != null) {
                                onPhoneLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK);
                            }
                        });
                        break;
                    case ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE:
                        url = "android_asset://fp_res/fp__login_type_google.png";
                        thirdView.addThird(url, Gravity.CENTER, v -> {
                            if (onPhoneLoginListener != null) {
                                onPhoneLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE);
                            }
                        });
                        break;
                    case ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST:
                        url = "android_asset://fp_res/fp__login_type_guest.png";
                        // Only the guest icon requires consent, and its view is kept to anchor the
                        // hint popup; if guest is listed twice, the later icon wins.
                        guestView = thirdView.addThird(url, Gravity.CENTER, v -> {
                            if (isChecked) {
                                if (onPhoneLoginListener != null) {
                                    onPhoneLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
                                }
                            } else {
                                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"));
                            }
                        });
                        break;
                    case ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL:
                        url = "android_asset://fp_res/fp__login_type_email.png";
                        thirdView.addThird(url, Gravity.CENTER, v -> {
                            // Hides the guest hint before moving to email login.
                            dismissGuestPop();
                            if (onPhoneLoginListener != null) {
                                onPhoneLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL);
                            }
                        });
                        break;
                    case ConstantInternal.LoginType.KEY_LOGIN_TYPE_ACCOUNT:
                        dismissGuestPop();
                        url = "android_asset://fp_res/fp__login_type_pwd.png";
                        thirdView.addThird(url, Gravity.CENTER, v -> {
                            if (onPhoneLoginListener != null) {
                                onPhoneLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_ACCOUNT);
                            }
                        });
                        break;
                    case ConstantInternal.LoginType.KEY_LOGIN_TYPE_TW:
                        url = "android_asset://fp_res/fp__login_type_tw.png";
                        thirdView.addThird(url, Gravity.CENTER, v -> {
                            if (onPhoneLoginListener != null) {
                                onPhoneLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_TW);
                            }
                        });
                        break;
                }
            }
            ///协议
        }
        {
            // Consent row: a checkbox image plus a text whose agreement links open their own
            // pages.
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, linearLayout.getId());
            layoutParams.topMargin = funSizeAdapter.realSize(28);
            layoutParams.setMarginStart(funSizeAdapter.realSize(112));
            addView(relativeLayout, layoutParams);
            {
                ImageView imageView = new ImageView(context);
                imageView.setId(FunResUtil.generateViewId());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                LayoutParams tempLayout = new LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
                relativeLayout.addView(imageView, tempLayout);
                if (isChecked) {
                    ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
                } else {
                    ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
                }
                // Each tap flips isChecked, swaps the image, refreshes the button and stores the
                // new value.
                imageView.setOnClickListener(v -> refreshCheckedView(imageView));

                TextView textView = new TextView(context);
                textView.setTextColor(Color.parseColor("#FF999999"));
                setPrivacyText(textView);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
                textView.setIncludeFontPadding(false);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                tempLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tempLayout.setMarginStart(funSizeAdapter.realSize(18));
                tempLayout.topMargin = funSizeAdapter.realSize(2);
                tempLayout.addRule(RelativeLayout.END_OF, imageView.getId());
                relativeLayout.addView(textView, tempLayout);
            }
        }

        // Shown after 500 ms so the guest icon is laid out and has a width when the offsets are
        // computed.
        if (guestView != null) {
            postDelayed(() -> showGuestPop(guestView), 500);
        }

    }

    /**
     * Makes the privacy and user-agreement substrings of the note text clickable; a substring not
     * found in the note is left as plain text, and only its first occurrence gets a link.
     */
    private void setPrivacyText(TextView textView) {
        String text = FunResUtil.getString("fp_account_ui__user_agreement_note");
        //private
        String privacy = FunResUtil.getString("fp_account_ui__privacy_note");
        //user
        String userAgreement = FunResUtil.getString("fp_account_ui__privacy_user_note");
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(final View widget) {
                FPHelper.openPrivacyAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        // Each span is set inside its own try, so a failure on the privacy link does not stop the
        // user-agreement link.
        try {
            int start = text.indexOf(privacy);
            if (start > -1) {
                spannableString.setSpan(privacySpan, start, start + privacy.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(final View widget) {
                FPHelper.openUserAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            int start = text.indexOf(userAgreement);
            if (start > -1) {
                spannableString.setSpan(userAgreementSpan, start, start + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }

    /**
     * Also writes the new value to the shared build info, so a later view built from the same
     * ConfigManager starts with it.
     */
    private void refreshCheckedView(ImageView imageView) {
        isChecked = !isChecked;
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
        }
        refreshNextOnClick();
        ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree = isChecked;
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
     */
    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds the rounded white code box with the down arrow to the right of the text; as a side
     * effect it stores the code TextView in cscText.
     */
    private View createCountryCode(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(funSizeAdapter.realSize(20));
        drawable.setColor(Color.parseColor("#FFFFFFFF"));

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setBackground(drawable);

        {
            cscText = new TextView(context);
            cscText.setId(FunResUtil.generateViewId());
            cscText.setTextColor(Color.parseColor("#FF001111"));
            cscText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            cscText.setTypeface(Typeface.DEFAULT_BOLD);
            // Forced left-to-right so "+" stays before the digits in right-to-left locales.
            cscText.setLayoutDirection(LAYOUT_DIRECTION_LTR);
            String text = "+" + defaultCsc;
            cscText.setText(text);
            LayoutParams tempLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tempLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            tempLayoutParams.leftMargin = funSizeAdapter.realSize(18);
            tempLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            {
                ImageView iv = new ImageView(context);
                LayoutParams layoutParams = new LayoutParams(funSizeAdapter.realSize(18), funSizeAdapter.realSize(11));
                ImgLoader.load("android_asset://fp_res/fp__down.png").into(iv);
                layoutParams.leftMargin = funSizeAdapter.realSize(14);
                layoutParams.topMargin = funSizeAdapter.realSize(14);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, cscText.getId());
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, cscText.getId());
                relativeLayout.addView(cscText, tempLayoutParams);
                relativeLayout.addView(iv, layoutParams);
            }


        }
        return relativeLayout;
    }

    /**
     * The popup and its size are fixed at first creation, so the width passed on later calls is
     * not used.
     */
    private void showCscPop(View v, int width) {
        if (popupWindow == null) {
            CscListView contentView = new CscListView(getContext());
            contentView.setData(cscCountries);
            popupWindow = new PopupWindow(contentView, width, funSizeAdapter.realSize(400));
            //设置获得焦点
            popupWindow.setFocusable(true);
            contentView.setOnItemClickListener((parent, view, position, id) -> {
                if (cscText != null) {
                    // Picking a row only replaces the shown code; the listener gets it on the next
                    // button click.
                    String text = "+" + cscCountries.get(position).csc;
                    cscText.setText(text);
                }
                popupWindow.dismiss();
            });
        }
        popupWindow.showAsDropDown(v, 0, funSizeAdapter.realSize(5));

    }

    /**
     * Safe to call repeatedly; after the first dismissal the field is null.
     */
    public void dismissGuestPop() {
        if (guestPopupWindow != null) {
            guestPopupWindow.dismiss();
            guestPopupWindow = null;
        }
    }

    /**
     * The ConfigManager flag limits the hint to its first display for as long as that flag stays
     * set, across instances of this view.
     */
    private void showGuestPop(View v) {
        if (ConfigManager.getInstance().isShowGuestPop) {
            return;
        }

        if (guestPopupWindow == null) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            {
                TextView textView = new TextView(getContext());
                textView.setLayoutParams(new LinearLayout.LayoutParams(funSizeAdapter.realSize(112), funSizeAdapter.realSize(40)));
                textView.setTextColor(Color.parseColor("#FFF2F2F2"));
                textView.setText(FunResUtil.getString("fp_account_ui__login_quick"));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setCornerRadius(funSizeAdapter.realSize(8));
                drawable.setColor(Color.parseColor("#FF666666"));
                textView.setBackground(drawable);

                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(11), funSizeAdapter.realSize(6));
                layoutParams.leftMargin = funSizeAdapter.realSize(8);
                imageView.setLayoutParams(layoutParams);
                ImgLoader.load("android_asset://fp_res/fp__tips_down.png").into(imageView);
                linearLayout.addView(textView);
                linearLayout.addView(imageView);
            }

            guestPopupWindow = new PopupWindow(linearLayout, funSizeAdapter.realSize(112), funSizeAdapter.realSize(50));
            guestPopupWindow.setFocusable(false);
            guestPopupWindow.setClippingEnabled(true);
        }
        // Positions the hint above its anchor: with an anchor 100 wide and realSize returning its
        // input, offX is 50 - 8 = 42 and offY is 50 + 50 - 8 = 92, and the negative y moves it up.
        int offX = v.getWidth() / 2 - funSizeAdapter.realSize(8);
        int offY = funSizeAdapter.realSize(50) + funSizeAdapter.realSize(50) - funSizeAdapter.realSize(8);
        guestPopupWindow.showAsDropDown(v, offX, -offY);
        // Set only after the popup is shown, so a call that returns early above never marks it as
        // seen.
        ConfigManager.getInstance().isShowGuestPop = true;
        // Closes the hint after 5 seconds unless it was already dismissed and nulled.
        v.postDelayed(() -> {
            if (guestPopupWindow != null) {
                guestPopupWindow.dismiss();
                guestPopupWindow = null;
            }
        }, 5000);

    }

    private EditText createPhone(Context context) {
        GradientDrawable cscTextBg = new GradientDrawable();
        cscTextBg.setShape(GradientDrawable.RECTANGLE);
        cscTextBg.setCornerRadius(funSizeAdapter.realSize(20));
        cscTextBg.setColor(Color.parseColor("#FFFFFFFF"));
        EditText etPhone = new EditText(context);
        etPhone.setId(FunResUtil.generateViewId());
        etPhone.setSingleLine();
        etPhone.setBackground(cscTextBg);
        etPhone.setHintTextColor(Color.parseColor("#FF999999"));
        etPhone.setPadding(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(30), 0);
        etPhone.setTextColor(Color.parseColor("#FF001111"));
        etPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        etPhone.setHint(FunResUtil.getString("fp_account_ui__please_input_phone_number"));
        // The phone input type gives a dialer-style keyboard; the text itself is not validated
        // here.
        etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        // NO_FULLSCREEN keeps the field visible in landscape instead of switching to the
        // full-screen editor.
        etPhone.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        etPhone.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return etPhone;
    }

    private TextView createNextButton(Context context) {
        TextView textView = new TextView(context);
        textView.setId(FunResUtil.generateViewId());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(textView);
        textView.setText(FunResUtil.getString("fp_account_ui__get_code"));
        textView.setTextColor(Color.parseColor("#FFFFAD80"));
        return textView;
    }

    /**
     * Returns early before nextView exists, because edit events can arrive while init is still
     * running; white text and a 0.95 press scale mean ready, orange and no scale mean not ready.
     */
    private void refreshNextOnClick() {
        if (nextView == null) return;
        if (isChecked && !etPhone.getText().toString().isEmpty()) {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            addClickScale(nextView, 0.95f, 150);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1.0f, 0);
        }
    }

    /**
     * Replaces any earlier touch listener on the view; returning false lets the button's own click
     * handling still run.
     */
    private void addClickScale(final View view, final float scale, final long duration) {
        if (view == null) return;
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Shrinks on press and restores on release or cancel, both over the same
                    // duration; with duration 0 and scale 1.0 there is no visible effect.
                    view.animate()
                            .scaleX(scale)
                            .scaleY(scale)
                            .setDuration(duration)
                            .start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(duration)
                            .start();
                    break;
            }
            return false;
        });
    }

    /**
     * For the host to reset the button with stop(), for example when a request started by onNext
     * finishes.
     */
    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }
    }

    /**
     * onToolbarClosed comes from OnToolbarListener; onNext gets the code without "+" and the raw
     * number, and toLogin gets a ConstantInternal.LoginType value.
     */
    public interface OnPhoneLoginListener extends OnToolbarListener {
        void onNext(String csc, String phone);

        void toLogin(int type);
    }


    /**
     * Read when each event fires, so it can be set after construction; until then every event is
     * dropped.
     */
    public void setOnPhoneLoginListener(OnPhoneLoginListener onPhoneLoginListener) {
        this.onPhoneLoginListener = onPhoneLoginListener;
    }
}
