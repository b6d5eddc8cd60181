/*
 * Builds an email login screen entirely in code: a toolbar, one email field with a validity tick,
 * a get-code button, a row of alternative login icons chosen from a list of type ids, and a
 * privacy-agreement checkbox with linked terms. The view holds no login logic. It reports the
 * toolbar close, the entered email and any chosen login type to a single OnEmailLoginListener set
 * after construction. The agreement flag isChecked is seeded from ConfigManager's build info and
 * written back to it. It gates both the get-code button and guest login, and together with
 * emailValid it decides the button's colour and press scaling. A one-time guest hint popup appears
 * over the guest icon and is dismissed by a timeout or by several of the view's own touch
 * handlers.
 */
package com.obterex.sdk.account.view.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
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

/**
 * Container for the whole screen. The constructor builds every child immediately, so the listener
 * can only be set afterwards, and each call site null-checks it.
 */
@SuppressLint("ViewConstructor")
public class EmailLoginView extends RelativeLayout {
    private final int pageType;

    /**
     * Set only when loginTypes contains the guest id. A non-null value is what schedules the hint
     * popup at the end of init.
     */
    View guestView = null;
    /**
     * Null whenever no hint is showing. Each dismiss path resets it to null, so the next
     * showGuestPop builds a fresh window.
     */
    PopupWindow guestPopupWindow;
    /**
     * Every pixel size and text size in this view passes through this adapter's realSize or
     * realSizeF.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);

    private EditText etEmail;
    private ButtonView nextView;
    private ImageView ivValid;

    private OnEmailLoginListener onEmailLoginListener;

    /**
     * Whether the privacy agreement is accepted. Until it is true, the get-code button and the
     * guest icon only show a toast.
     */
    private boolean isChecked = false;

    public EmailLoginView(Context context, List<Integer> loginTypes, int pageType) {
        super(context);
        this.pageType = pageType;
        init(context, loginTypes);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void init(Context context, List<Integer> loginTypes) {
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Reading the shared default here and writing it back in refreshCheckedView means a later
        // instance starts with whatever the user last chose.
        isChecked = ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree;

        View background = new View(context);
        background.setId(FunResUtil.generateViewId());
        background.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        this.addView(background, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ToolbarView toolbarView = new ToolbarView(context, FunResUtil.getString("fp_account_ui__login_email"), funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        // The guest hint is removed before the listener is told, so it is not left showing over
        // whatever the listener does on close.
        toolbarView.setOnClosedListener(view -> {
            dismissGuestPop();
            if (null != onEmailLoginListener) {
                onEmailLoginListener.onToolbarClosed();
            }
        });

        this.addView(toolbarView);

        RelativeLayout.LayoutParams lpTipsView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTipsView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpTipsView.addRule(RelativeLayout.BELOW, toolbarView.getId());
        TextView tipsView = new TextView(this.getContext());
        tipsView.setId(FunResUtil.generateViewId());
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        tipsView.setTextColor(Color.parseColor("#FF999999"));
        this.addView(tipsView, lpTipsView);
        // The account name differs by area; it becomes the clickable part of the tip line.
        String funAccount = "";
        if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
            funAccount = FunResUtil.getString("fp_account_ui__obterex_account_cn");
        } else {
            funAccount = FunResUtil.getString("fp_account_ui__obterex_account");
        }
        // The account name is prefixed to the tip text, so indexOf normally finds it at 0. For
        // example, a 7-character name gives a span over characters 0 to 7, which draws underlined
        // and opens the configured tipsUrl when tapped.
        String tips = funAccount + FunResUtil.getString("fp_account_ui__login_kg_tips");
        SpannableString spannableString = new SpannableString(tips);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openBrowser(getContext(), ConfigManager.getInstance().getConfig().tipsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        try {
            int indexKg = tips.indexOf(funAccount);
            if (indexKg >= 0) {
                spannableString.setSpan(clickableSpan, indexKg, indexKg + funAccount.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the text
        // renders but does not respond.
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
        tipsView.setText(spannableString);

        // Under the FPX SDK build flag, the user-center page replaces the linked text with plain
        // guest tips, dropping the span, and other pages hide the line.
        if (ConfigManager.getInstance().getBuildInfo().isFromFPXSDK) {
            if (pageType == ConstantInternal.ActionCode.PAGE_TYPE_OPEN_USER_CENTER) {
                tipsView.setText(FunResUtil.getString("fp_account_ui__login_guest_tips"));
            } else {
                tipsView.setVisibility(View.GONE);
            }
        }

        tipsView.setVisibility(GONE);
        // The card is anchored below the toolbar with 60-unit side margins. It holds both the
        // email field and the tick icon, which overlaps the field's end.
        ShadowViewCard mCardView = new ShadowViewCard(context, funSizeAdapter.realSize(10), funSizeAdapter.realSize(0), funSizeAdapter.realSize(6), Color.parseColor("#05000000"));
        mCardView.setId(FunResUtil.generateViewId());
        LayoutParams lpCard = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(110));
        lpCard.addRule(BELOW, toolbarView.getId());
        lpCard.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(80), funSizeAdapter.realSize(60), 0);
        etEmail = createInput(context);
        etEmail.setId(FunResUtil.generateViewId());
        LayoutParams lpEditText = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        this.addView(mCardView, lpCard);
        mCardView.addView(etEmail, lpEditText);

        ivValid = new ImageView(context);
        // The tick is 44 wide and sits 28 from the card's end. createInput pads the text end by
        // 80, which is more than 44 + 28 = 72, so typed text stops before the icon.
        LayoutParams lpValid = new LayoutParams(funSizeAdapter.realSize(44), funSizeAdapter.realSize(44));
        lpValid.addRule(ALIGN_PARENT_END);
        lpValid.addRule(CENTER_VERTICAL);
        lpValid.setMarginEnd(funSizeAdapter.realSize(28));
        mCardView.addView(ivValid, lpValid);

        // Loaded once; after this only its visibility changes, toggled by the text watcher.
        ImgLoader.load("android_asset://fp_res/fp__valid.png").into(ivValid);
        ivValid.setVisibility(View.GONE);

        // Starts in the inactive colour. The button is never disabled: refreshNextOnClick only
        // changes its colour and press scaling.
        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__get_code"), funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        RelativeLayout.LayoutParams lpNextView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        lpNextView.addRule(BELOW, mCardView.getId());
        lpNextView.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(126), funSizeAdapter.realSize(60), 0);
        this.addView(nextView, lpNextView);

        // Checks run in order: agreement first, then rapid repeat clicks, and each rejection calls
        // stop on the button before returning. Email validity is not checked here, so onNext
        // receives the raw text even when it fails emailValid.
        nextView.setOnButtonClickListener(view -> {
            if (!isChecked) {
                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                nextView.stop();
                return;
            }
            //防止点击过快
            if (FPClickUtils.isFastClick()) {
                nextView.stop();
                FunLog.e("[EmailLoginView|getCode] fast click");
                return;
            }
            if (null != onEmailLoginListener) {
                onEmailLoginListener.onNext(etEmail.getText().toString());
            }
        });

        // After every edit, the tick and the button styling are recomputed from the full current
        // text. The other two callbacks are required by TextWatcher and left empty.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                ivValid.setVisibility(emailValid() ? View.VISIBLE : View.GONE);
                refreshNextOnClick();
            }
        });

        // Returning false leaves the touch unconsumed, so the field still takes focus and places
        // the cursor while the hint is dismissed.
        etEmail.setOnTouchListener((view, motionEvent) -> {
            dismissGuestPop();
            return false;
        });

        // An OR divider row. Both lines have width MATCH_PARENT with weight 1 in a horizontal
        // LinearLayout, so they split the width left after the label equally.
        LinearLayout thirdTitle = new LinearLayout(context);
        thirdTitle.setId(FunResUtil.generateViewId());
        thirdTitle.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lpThirdTitle = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpThirdTitle.addRule(BELOW, nextView.getId());
        lpThirdTitle.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(15), funSizeAdapter.realSize(60), 0);
        this.addView(thirdTitle, lpThirdTitle);

        View leftLine = new View(context);
        leftLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams lpLeftLine = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        lpLeftLine.weight = 1;
        lpLeftLine.setMarginEnd(funSizeAdapter.realSize(34));
        thirdTitle.addView(leftLine, lpLeftLine);

        TextView orTextView = new TextView(context);
        orTextView.setText("OR");
        orTextView.setTextColor(Color.parseColor("#FFC3C3C5"));
        thirdTitle.addView(orTextView);

        View rightLine = new View(context);
        rightLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams lpRightLine = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        lpRightLine.weight = 1;
        lpRightLine.setMarginStart(funSizeAdapter.realSize(34));
        thirdTitle.addView(rightLine, lpRightLine);

        // The icon row is added to the layout first. addThird is then called once per recognised
        // id, in list order.
        ThirdView thirdView = new ThirdView();
        LinearLayout thirdListView = thirdView.createView(context);
        thirdListView.setId(FunResUtil.generateViewId());
        LayoutParams lpThirdView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpThirdView.addRule(BELOW, thirdTitle.getId());
        lpThirdView.topMargin = funSizeAdapter.realSize(20);
        lpThirdView.setMarginStart(funSizeAdapter.realSize(60));
        lpThirdView.setMarginEnd(funSizeAdapter.realSize(60));
        this.addView(thirdListView, lpThirdView);

        // A null list is treated as empty: no icons are added, guestView stays null and no hint
        // popup is scheduled.
        if (loginTypes == null) {
            loginTypes = new ArrayList<>();
        }

        // login type ids: 10 facebook, 13 google, 16 tw, 101 phone, 114 password, 10087 guest
        for (int thirdType : loginTypes) {
            // Unrecognised ids fall to default and add nothing. A repeated id calls addThird
            // again, and for the guest id guestView keeps the last returned view.
            switch (thirdType) {
                case ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK:
                    thirdView.addThird("android_asset://fp_res/fp__login_type_facebook.png", Gravity.CENTER, view -> {
                        if (null != onEmailLoginListener) {
                            onEmailLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK);
                        }
                    });
                    break;
                case ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE:
                    thirdView.addThird("android_asset://fp_res/fp__login_type_google.png", Gravity.CENTER, view -> {
                        if (null != onEmailLoginListener) {
                            onEmailLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE);
                        }
                    });
                    break;
                case ConstantInternal.LoginType.KEY_LOGIN_TYPE_TW:
                    thirdView.addThird("android_asset://fp_res/fp__login_type_tw.png", Gravity.CENTER, view -> {
                        if (null != onEmailLoginListener) {
                            onEmailLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_TW);
                        }
                    });
                    break;
                // The phone and password icons dismiss the guest hint before reporting; the
                // Facebook, Google and TW icons do not.
                case ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE:
                    thirdView.addThird("android_asset://fp_res/fp__login_type_phone.png", Gravity.CENTER, view -> {
                        dismissGuestPop();
                        if (null != onEmailLoginListener) {
                            onEmailLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE);
                        }
                    });
                    break;
                case ConstantInternal.LoginType.KEY_LOGIN_TYPE_ACCOUNT:
                    thirdView.addThird("android_asset://fp_res/fp__login_type_pwd.png", Gravity.CENTER, view -> {
                        dismissGuestPop();
                        if (null != onEmailLoginListener) {
                            onEmailLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_ACCOUNT);
                        }
                    });
                    break;
                case ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST:
                    // Guest login uses the same agreement gate as get-code, showing only a toast
                    // without agreement. The returned icon view is kept as the hint's anchor.
                    guestView = thirdView.addThird("android_asset://fp_res/fp__login_type_guest.png", Gravity.CENTER, view -> {
                        if (isChecked) {
                            if (null != onEmailLoginListener) {
                                onEmailLoginListener.toLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
                            }

                        } else {
                            FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"));
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        // The policy row is indented 112 from the start, further than the 60-unit margins above.
        // It holds the checkbox image with the linked text placed at its end.
        RelativeLayout policyLayout = new RelativeLayout(context);
        LayoutParams policyLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        policyLp.addRule(BELOW, thirdListView.getId());
        policyLp.topMargin = funSizeAdapter.realSize(28);
        policyLp.setMarginStart(funSizeAdapter.realSize(112));
        this.addView(policyLayout, policyLp);

        ImageView checkView = new ImageView(context);
        checkView.setId(FunResUtil.generateViewId());
        checkView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lpCheckView = new LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
        policyLayout.addView(checkView, lpCheckView);
        // The initial image reflects isChecked as seeded from build info.
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(checkView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(checkView);
        }
        checkView.setOnClickListener(view -> refreshCheckedView(checkView));

        TextView policyTips = new TextView(context);
        policyTips.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(policyTips);
        policyTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        policyTips.setIncludeFontPadding(false);
        policyTips.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams lpPolicyTips = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpPolicyTips.setMarginStart(funSizeAdapter.realSize(18));
        lpPolicyTips.topMargin = funSizeAdapter.realSize(2);
        lpPolicyTips.addRule(RelativeLayout.END_OF, checkView.getId());
        policyLayout.addView(policyTips, lpPolicyTips);

        if (guestView != null) {
            // The 500 ms delay lets layout run first, so guestView.getWidth() in showGuestPop
            // usually returns the laid-out width rather than 0.
            postDelayed(() -> showGuestPop(guestView), 500);
        }
    }

    /**
     * Both link phrases are located inside the single agreement note by indexOf. A phrase that is
     * not found (index -1) stays plain text, and only its first occurrence is linked. The two
     * spans share their styling: link blue, no underline. The first opens the privacy agreement
     * and the second the user agreement.
     */
    private void setPrivacyText(TextView policyTips) {
        String tips = FunResUtil.getString("fp_account_ui__user_agreement_note");
        String privacy = FunResUtil.getString("fp_account_ui__privacy_note");
        String userAgreement = FunResUtil.getString("fp_account_ui__privacy_user_note");
        SpannableString spannableString = new SpannableString(tips);
        ClickableSpan policyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openPrivacyAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            int indexPrivacy = tips.indexOf(privacy);
            if (indexPrivacy > -1) {
                spannableString.setSpan(policyClickableSpan, indexPrivacy, indexPrivacy + privacy.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        ClickableSpan userClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openUserAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            int indexUserAgreement = tips.indexOf(userAgreement);
            if (indexUserAgreement > -1) {
                spannableString.setSpan(userClickableSpan, indexUserAgreement, indexUserAgreement + userAgreement.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        policyTips.setMovementMethod(LinkMovementMethod.getInstance());
        policyTips.setText(spannableString);
    }

    /**
     * A second call finds the field null and does nothing. Public, so the owner can also remove
     * the hint.
     */
    public void dismissGuestPop() {
        if (guestPopupWindow != null) {
            guestPopupWindow.dismiss();
            guestPopupWindow = null;
        }
    }

    private void showGuestPop(View guestView) {
        // The flag lives on the ConfigManager instance and is set after the first show, so the
        // hint appears at most once for that instance rather than once per view.
        if (ConfigManager.getInstance().isShowGuestPop) {
            return;
        }
        // The window is built only when none exists; otherwise the existing one is shown again.
        if (guestPopupWindow == null) {
            LinearLayout view = new LinearLayout(getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setOrientation(LinearLayout.VERTICAL);

            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(funSizeAdapter.realSize(112), funSizeAdapter.realSize(40)));
            tv.setTextColor(Color.parseColor("#FFF2F2F2"));
            tv.setText(FunResUtil.getString("fp_account_ui__login_quick"));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(funSizeAdapter.realSize(8));
            drawable.setColor(Color.parseColor("#FF666666"));
            tv.setBackground(drawable);

            ImageView iv = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(funSizeAdapter.realSize(11), funSizeAdapter.realSize(6));
            lp.leftMargin = funSizeAdapter.realSize(8);
            iv.setLayoutParams(lp);
            ImgLoader.load("android_asset://fp_res/fp__tips_down.png").into(iv);
            view.addView(tv);
            view.addView(iv);

            // Non-focusable, so the popup does not take focus away from this screen's views.
            guestPopupWindow = new PopupWindow(view, funSizeAdapter.realSize(112), funSizeAdapter.realSize(50));
            guestPopupWindow.setFocusable(false);
            guestPopupWindow.setClippingEnabled(true);
        }

        // showAsDropDown positions the popup relative to the anchor's bottom-left, and the
        // negative Y lifts the bubble above the icon. Example, with realSize returning its
        // argument and a 100-wide icon: offsetX = 50 - 8 = 42 and offsetY = 50 + 50 - 8 = 92, so
        // the 50-high popup is raised 92 above the icon's bottom.
        int offsetX = guestView.getWidth() / 2 - funSizeAdapter.realSize(8);
        int offsetY = funSizeAdapter.realSize(50) + funSizeAdapter.realSize(50) - funSizeAdapter.realSize(8);

        guestPopupWindow.showAsDropDown(guestView, offsetX, -offsetY);
        ConfigManager.getInstance().isShowGuestPop = true;

        // Auto-dismiss after 5 s. The null check skips the work if a dismiss path has already
        // cleared the field.
        guestView.postDelayed(() -> {
            if (guestPopupWindow != null) {
                guestPopupWindow.dismiss();
                guestPopupWindow = null;
            }
        }, 5000);
    }

    /**
     * Builds a single-line email field with a white rounded background. The 80-unit end padding
     * reserves room for the tick icon. IME_ACTION_DONE shows a done key, and
     * IME_FLAG_NO_FULLSCREEN stops the keyboard from switching to the full-screen extract editor
     * in landscape.
     */
    private EditText createInput(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(funSizeAdapter.realSize(20));
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        EditText editText = new EditText(context);
        editText.setId(FunResUtil.generateViewId());
        editText.setSingleLine();
        editText.setBackground(drawable);
        editText.setHintTextColor(Color.parseColor("#FF999999"));
        editText.setPaddingRelative(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(80), 0);
        editText.setTextColor(Color.parseColor("#FF001111"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        editText.setHint(FunResUtil.getString("fp_account_ui__hint_login_email"));
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return editText;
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
     * Recomputes the button's look from both conditions. It gets white text and a 0.95 press scale
     * over 150 ms only when the agreement is checked and the email matches. Otherwise it gets the
     * inactive colour and a scale of 1 with zero duration, so presses look flat. Returns early if
     * called before nextView exists.
     */
    private void refreshNextOnClick() {
        if (null == nextView) return;
        if (isChecked && emailValid()) {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            addClickScale(nextView, 0.95f, 150L);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1f, 0L);
        }
    }

    /**
     * Flips the flag, swaps the checkbox image, restyles the button for the new state, and stores
     * the choice as the shared default.
     */
    private void refreshCheckedView(ImageView imageView) {
        isChecked = !isChecked;
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
        }
        refreshNextOnClick();
        ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree = this.isChecked;
    }

    /**
     * Each call replaces the view's touch listener, so only the latest scale and duration apply.
     * The listener returns false so the button still receives the touch and runs its own click
     * handling, and both release and cancel restore scale 1.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addClickScale(View view, float scale, long interval) {
        if (null == view) return;
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(scale).scaleY(scale).setDuration(interval).start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    view.animate().scaleX(1f).scaleY(1f).setDuration(interval).start();
                    break;
            }
            return false;
        });
    }

    private boolean emailValid() {
        return !etEmail.getText().toString().isEmpty()
                && etEmail.getText().toString().matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    }

    /**
     * Exposes the button's stop call to the owner. Does nothing before nextView is created.
     */
    public void stopButtonAnimation() {
        if (null != nextView) nextView.stop();
    }

    /**
     * Only one listener is held, and a new call replaces the previous one. Null silences all
     * callbacks, because every call site null-checks it.
     */
    public void setOnEmailLoginListener(OnEmailLoginListener onEmailLoginListener) {
        this.onEmailLoginListener = onEmailLoginListener;
    }

    /**
     * onNext receives the field text without validation, and toLogin receives one of the
     * ConstantInternal.LoginType ids. onToolbarClosed is inherited from OnToolbarListener.
     */
    public interface OnEmailLoginListener extends OnToolbarListener {
        void onNext(String email);

        void toLogin(int type);
    }
}
