package com.lorlabex.privacy.impl.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.view.BasePrivacyPopView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

/**
 * Unlike the JP view, initView here only sets the dim overlay and the font; all child views are
 * created in layoutViews from the values stored by the setters.
 */
public class KGLocalPrivacyPopView extends BasePrivacyPopView {

    protected Typeface mTypeface;
    protected int mMsgGravity = Gravity.CENTER | Gravity.LEFT;
    protected OnKGClickListener<KGHintView> mFirstBtnListener;
    protected OnKGClickListener<KGHintView> mSecondBtnListener;
    protected String mTitleText;
    protected CharSequence mMsgText;
    protected CharSequence mFirstBtnText;
    protected CharSequence mSecondBtnText;

    @Override
    protected int getTitleHeight() {
        return realSize(70);
    }

    @Override
    protected void initView() {

        // Covers the whole view with black at alpha 0x96 (150 of 255) behind the dialog body.
        setBackgroundColor(Color.parseColor("#96000000"));
        try {
            // One font serves the title and both buttons, while the message keeps the default; if
            // loading fails, mTypeface stays null.
            mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Emerge BF W01 Regular.ttf");
        } catch (Exception e) {
            KGLog.w("KGLocalPrivacyPopView", "initView.createFromAsset.catch", e);
        }
    }

    /**
     * Only stores the value; it reaches the screen when layoutViews builds the views, so calls
     * made after that do not change the shown text.
     */
    @Override
    public KGHintView setTitleText(String title) {
        mTitleText = title;
        return this;
    }

    @Override
    public KGHintView setFirstBtnText(String text) {
        mFirstBtnText = text;
        return this;
    }

    @Override
    public KGHintView setSecondBtnText(String text) {
        mSecondBtnText = text;
        return this;
    }

    @Override
    public KGHintView setMessage(CharSequence message) {
        mMsgText = message;
        return this;
    }

    @Override
    public KGHintView setFirstBtnClickListener(OnKGClickListener<KGHintView> listener) {
        mFirstBtnListener = listener;
        return this;
    }

    @Override
    public KGHintView setSecondBtnClickListener(OnKGClickListener listener) {
        mSecondBtnListener = listener;
        return this;
    }

    /**
     * windowType 1: 第一个按钮为主按钮
     */
    @Override
    protected void layoutViews() {
        // Otherwise the roles swap: the second button becomes the main yellow button and the first
        // becomes an underlined link below it.
        layoutPrivacyPopView(windowType == 1);
    }

    /**
     * When isDisagree is true, the first button is the main yellow button under the text and the
     * second is an underlined link beneath it.
     */
    private void layoutPrivacyPopView(boolean isDisagree) {

        /***********************设置背景开始*****************************************/
        ImageView ivBody = new ImageView(getContext());
        ivBody.setId(VTools.getId());
        ivBody.setScaleType(ImageView.ScaleType.FIT_XY);

        int w = realSize(684);
        int h = realSize(432);
        RelativeLayout.LayoutParams bodyLp = new RelativeLayout.LayoutParams(w, h);
        bodyLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(ivBody, bodyLp);

        ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png").skipMemoryCache().size(w, h).into(ivBody);
        /***********************设置背景结束*****************************************/

        int ppH = realSize(60);
        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine();
        tv_title.setTypeface(mTypeface);
        tv_title.getPaint().setTextSize(realSize(30));
        tv_title.setTextColor(Color.rgb(195, 161, 88));
        tv_title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tv_title.setPadding(ppH, realSize(28), ppH, 0);
        tv_title.setText(mTitleText);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(bodyLp.width, getTitleHeight());
        titleLp.addRule(RelativeLayout.ALIGN_LEFT, ivBody.getId());
        titleLp.addRule(RelativeLayout.ALIGN_TOP, ivBody.getId());
        addView(tv_title, titleLp);


        // This content height is shared by the scroll area and by the main button's top margin.
        int cH = realSize(230);
        scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        scrollView.setId(VTools.getId());
        int pp = realSize(10);
        // Insets the scroll area 10 units on each side: 684 - 20 = 664 wide.
        scrollLp = new RelativeLayout.LayoutParams(bodyLp.width - pp * 2, cH);
        scrollLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollLp.addRule(RelativeLayout.BELOW, tv_title.getId());
        addView(scrollView, scrollLp);


        tv_message = new TextView(getContext());
        tv_message.setId(VTools.getId());
        tv_message.setLineSpacing(0f, 1.15f);
        tv_message.getPaint().setTextSize(realSizeF(22));
        tv_message.setGravity(mMsgGravity);
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
        tv_message.setTextColor(Color.rgb(149, 181, 199));
        int pp1 = realSize(10);
        tv_message.setPadding(ppH, pp1, ppH, pp1);
        // The message is sized to exactly the scroll area's 664 x 230, copied from scrollLp, so
        // this must follow the line that creates scrollLp.
        FrameLayout.LayoutParams ll1Lp = new FrameLayout.LayoutParams(scrollLp.width, scrollLp.height);
        scrollView.addView(tv_message, ll1Lp);
        tv_message.setText(mMsgText);




        tv_second = new TextView(getContext());
        tv_second.setId(VTools.getId());
        tv_second.setSingleLine();
        tv_second.setTypeface(mTypeface);
        tv_second.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams b2Lp = new RelativeLayout.LayoutParams(realSize(416), realSize(56));
        b2Lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_second.setText(mSecondBtnText);
        // The listener field is read only when the view is clicked, so it may be set after layout
        // but must be set before the first click.
        tv_second.setOnClickListener(v -> mSecondBtnListener.onClick(self(), v));

        tv_first = new TextView(getContext());
        tv_first.setId(VTools.getId());
        tv_first.setSingleLine();
        tv_first.setTypeface(mTypeface);
        tv_first.setGravity(Gravity.CENTER);
        int pw = realSize(15);
        int ph = realSize(5);
        tv_first.setPadding(pw, ph, pw, ph);
        RelativeLayout.LayoutParams b1Lp = new RelativeLayout.LayoutParams(realSize(416), realSize(56));
        b1Lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_first.setOnClickListener(v -> mFirstBtnListener.onClick(self(), v));


        if (isDisagree) {
            tv_first.getPaint().setTextSize(realSize(26));
            tv_first.setTextColor(Color.rgb(14, 21, 29));
            tv_first.setText(mFirstBtnText);
            b1Lp.addRule(RelativeLayout.BELOW, tv_title.getId());
            // Both this button and the scroll view sit below the title, so a top margin equal to
            // cH places the button right under the text: 70 + 230 = 300, with its bottom at 356 of
            // the 432-unit body.
            b1Lp.topMargin = cH;
            ImgLoader.load("android_asset://sdk-privacy-policy/btn__yellow.png").skipMemoryCache().asDrawable().size(b1Lp.width, b1Lp.height).into(tv_first);
            addView(tv_first, b1Lp);

            tv_second.getPaint().setTextSize(realSize(24));
            tv_second.setTextColor(Color.rgb(101, 136, 155));
            SpannableString spanStr = new SpannableString(mSecondBtnText);
            // The span covers the whole text and replaces the plain text set on tv_second earlier.
            spanStr.setSpan(new UnderlineSpan(), 0, mSecondBtnText.length(), 0);
            tv_second.setText(spanStr);
            // The link sits 10 units under the main button, from 366 to 422, inside the 432-unit
            // body.
            b2Lp.addRule(RelativeLayout.BELOW, tv_first.getId());
            b2Lp.topMargin = realSize(10);
            addView(tv_second, b2Lp);
        } else {
            tv_first.getPaint().setTextSize(realSize(24));
            tv_first.setTextColor(Color.rgb(101, 136, 155));
            SpannableString spanStr = new SpannableString(mFirstBtnText);
            spanStr.setSpan(new UnderlineSpan(), 0, mFirstBtnText.length(), 0);
            tv_first.setText(spanStr);
            // RelativeLayout resolves BELOW by id at layout time, so this rule can name tv_second
            // before tv_second is added.
            b1Lp.addRule(RelativeLayout.BELOW, tv_second.getId());
            b1Lp.topMargin = realSize(10);
            addView(tv_first, b1Lp);

            tv_second.getPaint().setTextSize(realSize(26));
            tv_second.setTextColor(Color.rgb(14, 21, 29));
            b2Lp.addRule(RelativeLayout.BELOW, tv_title.getId());
            b2Lp.topMargin = cH;
            ImgLoader.load("android_asset://sdk-privacy-policy/btn__yellow.png").skipMemoryCache().asDrawable().size(b2Lp.width, b2Lp.height).into(tv_second);
            addView(tv_second, b2Lp);
        }
    }

    /**
     * 两个按钮并排的排版
     */
    private void layoutDisagreePopView() {
        int ppW = realSize(60);

        /***********************设置背景开始*****************************************/
        ImageView ivBg = new ImageView(getContext());
        ivBg.setId(VTools.getId());
        ivBg.setScaleType(ImageView.ScaleType.FIT_XY);

        int bgW = realSize(684);
        int bgH = realSize(432);
        RelativeLayout.LayoutParams bodyLp = new RelativeLayout.LayoutParams(bgW, bgH);
        bodyLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(ivBg, bodyLp);

        ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png").skipMemoryCache().size(bgW, bgH).into(ivBg);
        /***********************设置背景结束*****************************************/



        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine();
        tv_title.setTypeface(mTypeface);
        tv_title.getPaint().setTextSize(realSize(30));
        tv_title.setTextColor(Color.rgb(195, 161, 88));
        tv_title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tv_title.setPadding(ppW, realSize(28), ppW, 0);
        tv_title.setText(mTitleText);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(bodyLp.width, getTitleHeight());
        titleLp.addRule(RelativeLayout.ALIGN_LEFT, ivBg.getId());
        titleLp.addRule(RelativeLayout.ALIGN_TOP, ivBg.getId());
        addView(tv_title, titleLp);


        int scrollHeight = realSize(280);
        scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        scrollView.setId(VTools.getId());
        int pp = realSize(10);
        scrollView.setPadding(0, pp, 0, pp);
        scrollLp = new RelativeLayout.LayoutParams(bodyLp.width, scrollHeight);
        scrollLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollLp.addRule(RelativeLayout.BELOW, tv_title.getId());
        addView(scrollView, scrollLp);


        tv_message = new TextView(getContext());
        tv_message.setId(VTools.getId());
        tv_message.setLineSpacing(0f, 1.15f);
        tv_message.getPaint().setTextSize(realSizeF(22));
        tv_message.setGravity(mMsgGravity);
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
        tv_message.setTextColor(Color.rgb(149, 181, 199));
        int pp1 = realSize(10);
        tv_message.setPadding(ppW, pp1, ppW, pp1);
        FrameLayout.LayoutParams ll1Lp = new FrameLayout.LayoutParams(scrollLp.width, scrollLp.height);
        scrollView.addView(tv_message, ll1Lp);
        tv_message.setText(mMsgText);

        int btnH = realSize(54);
        rl_btns = new RelativeLayout(getContext());
        rl_btns.setId(VTools.getId());
        RelativeLayout.LayoutParams llLp = new RelativeLayout.LayoutParams(bodyLp.width - ppW * 2, btnH);
        llLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llLp.addRule(RelativeLayout.BELOW, scrollView.getId());
        addView(rl_btns, llLp);

        int cW = realSize(50);
        int bW1 = (llLp.width - cW) / 2;
        int ppw = realSize(10);
        float textSize = realSizeF(26);

        tv_first = new TextView(getContext());
        tv_first.setId(VTools.getId());
        tv_first.setSingleLine();
        tv_first.setTypeface(mTypeface);
        tv_first.setGravity(Gravity.CENTER);
        tv_first.getPaint().setTextSize(textSize);
        tv_first.setTextColor(Color.rgb(27, 31, 34));
        tv_first.setPadding(ppw, 0, ppw, 0);
        RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(bW1, btnH);
        tvLp.addRule(RelativeLayout.ALIGN_PARENT_START);
        rl_btns.addView(tv_first, tvLp);
        tv_first.setText(mFirstBtnText);
        tv_first.setOnClickListener(v -> mFirstBtnListener.onClick(self(), v));
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_btn_3.png").skipMemoryCache().asDrawable().size(tvLp.width, tvLp.height).into(tv_first);

        tv_second = new TextView(getContext());
        tv_second.setId(VTools.getId());
        tv_second.setSingleLine();
        tv_second.setTypeface(mTypeface);
        tv_second.setGravity(Gravity.CENTER);
        tv_second.getPaint().setTextSize(textSize);
        tv_second.setTextColor(Color.rgb(27, 31, 34));
        tv_second.setPadding(ppw, 0, ppw, 0);
        tv_second.setText(mSecondBtnText);
        tv_second.setOnClickListener(v -> mSecondBtnListener.onClick(self(), v));
        RelativeLayout.LayoutParams tv2Lp = new RelativeLayout.LayoutParams(bW1, btnH);
        tv2Lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        rl_btns.addView(tv_second, tv2Lp);
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_btn_2.png").skipMemoryCache().asDrawable().size(tv2Lp.width, tv2Lp.height).into(tv_second);
    }


    /**
     * Gives the click lambdas this view as the KGHintView argument passed to the listeners.
     */
    private KGLocalPrivacyPopView self() {
        return this;
    }


    @Override
    protected TextView createBtnView() {
        return null;
    }

    @Override
    public KGHintView setCloseBtnClickListener(OnKGClickListener listener) {
        return this;
    }

    @Override
    public KGHintView setFirstBtnBackground(String image_url) {
        return this;
    }

    @Override
    public KGHintView setMessageGravity(int gravity) {
        return this;
    }

    @Override
    public KGHintView setSecondBtnBackground(String image_url) {
        return this;
    }
}
