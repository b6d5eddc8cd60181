package com.lorlabex.privacy.impl.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlabex.privacy.view.AutoSplitTextView;
import com.lorlabex.privacy.view.JP_PrivacyPopView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

/**
 * Builds every child view in initView and only fills in texts in layoutViews, so layoutViews
 * relies on the fields created here.
 */
public class JP_PrivacyPopViewImpl extends JP_PrivacyPopView {

    private Typeface mTitleTypeface;
    private Typeface mMsgTextTypeface;
    private Typeface mBtnTextTypeface;

    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvPrivacyPolicy;
    private TextView tvUseTerms;

    @Override
    protected int getTitleHeight() {
        return realSize(70);
    }

    @Override
    protected void initView() {

        try {
            // If one font fails to load, the catch skips the remaining loads too, so that field
            // and any later ones stay null and setTypeface receives null.
            mTitleTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Emerge BF W01 Regular.ttf");           // tvTitle
            mMsgTextTypeface = Typeface.createFromAsset(getContext().getAssets(), "sdk-privacy-policy/fonts/Roboto-Regular-14.ttf"); // tvMessage
            mBtnTextTypeface = Typeface.createFromAsset(getContext().getAssets(), "sdk-privacy-policy/fonts/Roboto-Bold-3.ttf");     // tvUseTerms  tvPrivacyPolicy  firstBtn  secondBtn
        } catch (Exception e) {
            KGLog.w("JP_PrivacyPopViewImpl", "initView.createFromAsset.catch", e);
        }

        /***********************设置背景开始*****************************************/
        ImageView ivBody = new ImageView(getContext());
        ivBody.setId(VTools.getId());
        ivBody.setScaleType(ImageView.ScaleType.FIT_XY);

        // The landscape body is 628 wide, against 540 in portrait; the height is 392 in both.
        int w = isLandscape ? realSize(628) : realSize(540);
        int h = realSize(392);
        RelativeLayout.LayoutParams bodyLp = new RelativeLayout.LayoutParams(w, h);
        bodyLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(ivBody, bodyLp);

        ImgLoader.load("android_asset://sdk-privacy-policy/kr_jp__window_bg.png").skipMemoryCache().size(w, h).into(ivBody);
        /***********************设置背景结束*****************************************/


        int marginW = realSize(80);
        tvTitle = new TextView(getContext());
        tvTitle.setId(VTools.getId());
        tvTitle.setSingleLine();
        tvTitle.setTypeface(mTitleTypeface);
        tvTitle.getPaint().setTextSize(realSize(24));
        tvTitle.setTextColor(Color.rgb(243, 203, 110));
        tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        int ptW = realSize(60);
        tvTitle.setPadding(ptW, realSize(12), ptW, 0);
        // The title spans the body's full width and is pinned to its top-left corner, so its right
        // edge matches the body's and the close button can align to it.
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(bodyLp.width, getTitleHeight());
        titleLp.addRule(RelativeLayout.ALIGN_LEFT, ivBody.getId());
        titleLp.addRule(RelativeLayout.ALIGN_TOP, ivBody.getId());
        addView(tvTitle, titleLp);

        ImageView ivCloseBtn = new ImageView(getContext());
        ivCloseBtn.setId(VTools.getId());
        ivCloseBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        int ccbWH = realSize(33);
        RelativeLayout.LayoutParams closeBtnLp = new RelativeLayout.LayoutParams(ccbWH, ccbWH);
        // These margins count from the title's top and right edges, which are the body's top-right
        // corner.
        closeBtnLp.topMargin = realSize(35);
        closeBtnLp.rightMargin = realSize(55);
        closeBtnLp.addRule(RelativeLayout.ALIGN_TOP, tvTitle.getId());
        closeBtnLp.addRule(RelativeLayout.ALIGN_RIGHT, tvTitle.getId());
        addView(ivCloseBtn, closeBtnLp);
        ivCloseBtn.setOnClickListener(v -> mCloseBtnListener.onClick(self(), v));

        ImgLoader.load("android_asset://sdk-privacy-policy/kr_jp__window_close.png").skipMemoryCache().size(ccbWH).into(ivCloseBtn);


        int cH = realSize(220);
        View textShelterView = new View(getContext());
        // Integer math evaluates marginW * 3 before / 2, so this subtracts 1.5 margins: 628 - 120
        // = 508 in landscape, 540 - 120 = 420 in portrait; the height is 220 - 5 = 215.
        int shelterWidth = (bodyLp.width - marginW * 3 / 2);
        int shelterHeight = cH - realSize(5);
        RelativeLayout.LayoutParams stvLP = new RelativeLayout.LayoutParams(shelterWidth, shelterHeight);
        stvLP.addRule(RelativeLayout.BELOW, tvTitle.getId());
        stvLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Added before svContent, so it draws beneath the scrolling text as a translucent black
        // backdrop (alpha 0x28, 40 of 255) that is narrower and 5 units shorter than the scroll
        // area.
        addView(textShelterView, stvLP);
        textShelterView.setBackgroundColor(Color.parseColor("#28000000"));


        ScrollView svContent = new ScrollView(getContext());
        svContent.setVerticalScrollBarEnabled(false);
        svContent.setFillViewport(true);
        svContent.setId(VTools.getId());
        int pp = realSize(5);
        // The bottom padding is twice the top: 5 units above, 10 below.
        svContent.setPadding(0, pp, 0, pp * 2);
        RelativeLayout.LayoutParams svLp = new RelativeLayout.LayoutParams(bodyLp.width, cH);
        svLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        svLp.addRule(RelativeLayout.BELOW, tvTitle.getId());
        addView(svContent, svLp);

        LinearLayout llContent = new LinearLayout(getContext());
        llContent.setId(VTools.getId());
        llContent.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams ll1Lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        svContent.addView(llContent, ll1Lp);

        tvMessage = new AutoSplitTextView(getContext());
        tvMessage.setId(VTools.getId());
        tvMessage.setLineSpacing(0f, 1.15f);
        tvMessage.setTypeface(mMsgTextTypeface);
        tvMessage.getPaint().setTextSize(realSizeF(18));
        tvMessage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Lets clickable spans inside mContent react to taps.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setTextColor(Color.rgb(124, 181, 143));
        int pp1 = realSize(10);
        tvMessage.setPadding(marginW, pp1, marginW, pp1);
        llContent.addView(tvMessage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        tvUseTerms = new TextView(getContext());
        tvUseTerms.setId(VTools.getId());
        tvUseTerms.setSingleLine();
        tvUseTerms.setGravity(Gravity.CENTER);
        tvUseTerms.setTypeface(mBtnTextTypeface);
        // getTextSize returns the size set on tvMessage just above, so the links match the message
        // text; this must stay after that call.
        tvUseTerms.getPaint().setTextSize(tvMessage.getTextSize());
        tvUseTerms.setTextColor(Color.rgb(172, 204, 183));
        LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLp.topMargin = realSize(10);
        llLp.gravity = Gravity.CENTER_HORIZONTAL;
        llContent.addView(tvUseTerms, llLp);
        tvUseTerms.setOnClickListener(v -> mClickLinkListener.onClick(self(), mUseTermsData));

        tvPrivacyPolicy = new TextView(getContext());
        tvPrivacyPolicy.setId(VTools.getId());
        tvPrivacyPolicy.setSingleLine();
        tvPrivacyPolicy.setGravity(Gravity.CENTER);
        tvPrivacyPolicy.setTypeface(mBtnTextTypeface);
        tvPrivacyPolicy.getPaint().setTextSize(tvMessage.getTextSize());
        // Reuses the colors set on tvUseTerms above, so it must stay after them.
        tvPrivacyPolicy.setTextColor(tvUseTerms.getTextColors());
        LinearLayout.LayoutParams ll2Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll2Lp.topMargin = realSize(10);
        ll2Lp.bottomMargin = realSize(10);
        ll2Lp.gravity = Gravity.CENTER_HORIZONTAL;
        llContent.addView(tvPrivacyPolicy, ll2Lp);
        tvPrivacyPolicy.setOnClickListener(v -> mClickLinkListener.onClick(self(), mPrivacyPolicyData));


        int btnWidth = isLandscape ? realSize(215) : realSize(200);
        int btnHeight = realSize(50);
        int marginH = isLandscape ? realSize(80) : realSize(60);


        /***********************设置【取消】按钮开始*****************************************/
        TextView firstBtn = new TextView(getContext());                                 // 取消按钮
        firstBtn.setId(VTools.getId());
        firstBtn.setSingleLine();
        firstBtn.setGravity(Gravity.CENTER);
        firstBtn.setTypeface(mBtnTextTypeface);
        firstBtn.getPaint().setTextSize(realSize(22));
        firstBtn.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(btnWidth, btnHeight);                     // 取消按钮
        // Both buttons sit directly under the scroll area: the 70-unit title plus the 220-unit
        // content puts their top at 290 and their bottom at 340 of the 392-unit body.
        btnLp.addRule(RelativeLayout.BELOW, svContent.getId());
        btnLp.addRule(RelativeLayout.ALIGN_LEFT, ivBody.getId());
        // Insets each button from its body edge: 80 units in landscape, 60 in portrait.
        btnLp.leftMargin = marginH;
        addView(firstBtn, btnLp);
        firstBtn.setOnClickListener(v -> mFirstBtnListener.onClick(self(), v));

        ImgLoader.load("android_asset://sdk-privacy-policy/btn_click_disable.png").skipMemoryCache().asDrawable().size(btnLp.width, btnLp.height).into(firstBtn);

        String disagreeText = UIUtil.getString(getContext(), "kg_privacy_police_jp_disagree");
        TvUtil.autoFitText(firstBtn, disagreeText, btnWidth, btnHeight);
        /***********************设置【取消】按钮结束*****************************************/



        /***********************设置【确认】按钮开始*****************************************/
        TextView secondBtn = new TextView(getContext());                                // 确认按钮
        secondBtn.setId(VTools.getId());
        secondBtn.setSingleLine();
        secondBtn.setGravity(Gravity.CENTER);
        secondBtn.setTypeface(mBtnTextTypeface);
        // Copies firstBtn's size as it stands after TvUtil.autoFitText ran on it; autoFitText then
        // runs again on this button with its own text.
        secondBtn.getPaint().setTextSize(firstBtn.getTextSize());
        secondBtn.setTextColor(firstBtn.getTextColors());
        RelativeLayout.LayoutParams btn2Lp = new RelativeLayout.LayoutParams(btnWidth, btnHeight);                    // 确认按钮
        btn2Lp.addRule(RelativeLayout.BELOW, svContent.getId());
        btn2Lp.addRule(RelativeLayout.ALIGN_RIGHT, ivBody.getId());
        btn2Lp.rightMargin = marginH;
        addView(secondBtn, btn2Lp);
        secondBtn.setOnClickListener(v -> mSecondBtnListener.onClick(self(), v));

        String agreeText = UIUtil.getString(getContext(), "kg_privacy_police_jp_agree");
        TvUtil.autoFitText(secondBtn, agreeText, btnWidth, btnHeight);

        ImgLoader.load("android_asset://sdk-privacy-policy/btn_click_enable.png").skipMemoryCache().asDrawable().size(btn2Lp.width, btn2Lp.height).into(secondBtn);
        /***********************设置【确认】按钮结束*****************************************/
    }


    @Override
    public float calculateScale() {
        // The reference size swaps width and height with orientation.
        return UIUtil.calculateScale(isLandscape ? new int[]{1168, 540} : new int[]{540, 1168});
    }


    @Override
    protected void layoutViews() {
        tvTitle.setText(mTitleText);
        tvMessage.setText(mContent);

        // The underline spans the whole link text.
        SpannableString spanStr = new SpannableString(mUseTermsData.getValue());
        spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), 0);
        tvUseTerms.setText(spanStr);

        SpannableString spanStr2 = new SpannableString(mPrivacyPolicyData.getValue());
        spanStr2.setSpan(new UnderlineSpan(), 0, spanStr2.length(), 0);
        tvPrivacyPolicy.setText(spanStr2);
    }
}
