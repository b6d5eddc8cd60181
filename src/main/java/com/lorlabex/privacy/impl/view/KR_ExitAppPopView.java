/*
 * Builds a fixed-layout exit confirmation popup: a framed title strip, a scrollable message over a
 * tinted backing panel, and two image-backed buttons side by side beneath it. The setters only
 * store text, gravity and listeners in inherited fields. layoutPopView reads those fields once
 * when layoutViews runs, so values must be set before then to appear; later setter calls don't
 * touch the built views. initView loads the typefaces the layout applies, and every size goes
 * through realSize. Both buttons report taps to their listeners with this popup as the source.
 */
package com.lorlabex.privacy.impl.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class KR_ExitAppPopView extends GlobalExitAppPopView {

    private Typeface mBtnTextTypeface;
    private Typeface mMsgTextTypeface;


    @Override
    protected void layoutViews() {
        layoutPopView();
    }


    @Override
    public float calculateScale() {
        // Hands UIUtil a width/height pair whose order is swapped with orientation, so landscape
        // and portrait use the same pair turned sideways.
        return UIUtil.calculateScale(isLandscape ? new int[] { 1168, 540 } : new int[] { 540, 1168 });
    }


    @Override
    protected void initView() {
        // All three loads share one try block: if one throws, the loads after it are skipped,
        // their typeface fields keep what they held before, and the failure is only logged.
        try {
            mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Emerge BF W01 Regular.ttf");
            mMsgTextTypeface = Typeface.createFromAsset(getContext().getAssets(), "sdk-privacy-policy/fonts/Roboto-Regular-14.ttf");
            mBtnTextTypeface = Typeface.createFromAsset(getContext().getAssets(), "sdk-privacy-policy/fonts/Roboto-Bold-3.ttf");
        } catch(Exception e) {
            KGLog.w("KRPrivacyPopView", "initView.createFromAsset.catch", e);
        }
    }

    @Override
    public KGHintView setTitleText(String text) {
        // Only stored here; tv_title takes this text when layoutPopView runs.
        mTitleText = text;
        return self();
    }

    @Override
    public KGHintView setFirstBtnText(String text) {
        mFirstBtnText = text;
        return self();
    }

    @Override
    public KGHintView setSecondBtnText(String text) {
        mSecondBtnText = text;
        return self();
    }

    @Override
    public KGHintView setMessage(CharSequence text) {
        mMsgText = text;
        return self();
    }

    @Override
    public KGHintView setMessageGravity(int gravity) {
        mMsgGravity = gravity;
        return self();
    }

    @Override
    public KGHintView setFirstBtnClickListener(OnKGClickListener<KGHintView> listener) {
        mFirstBtnListener = listener;
        return self();
    }

    @Override
    public KGHintView setSecondBtnClickListener(OnKGClickListener listener) {
        mSecondBtnListener = listener;
        return self();
    }

    /**
     * Ignores the color; both buttons always get their image backgrounds in layoutPopView.
     */
    @Override
    public KGHintView setFirstBtnBackground(String strColor) {
        return self();
    }

    @Override
    public KGHintView setSecondBtnBackground(String strColor) {
        return self();
    }


    /**
     * Accepts the listener but keeps nothing, since this layout builds no close button.
     */
    @Override
    public KGHintView setCloseBtnClickListener(OnKGClickListener listener) {
        return self();
    }


    private void layoutPopView() {
        //====================================================================================================================
        //----  Background frame
        ImageView frame_bg = new ImageView(getContext());
        // The ids are needed because the title and both buttons attach to this frame through
        // ALIGN_LEFT, ALIGN_TOP and ALIGN_RIGHT rules.
        frame_bg.setId(VTools.getId());
        frame_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // Frame width depends on orientation (628 or 540 before realSize), and height is 392
        // either way; the frame is centered, and every later view is placed relative to it or to
        // views placed on it.
        RelativeLayout.LayoutParams frmLp = new RelativeLayout.LayoutParams(realSize(isLandscape ? 628 : 540), realSize(392));
        frmLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(frame_bg, frmLp);

        ImgLoader.load("android_asset://sdk-privacy-policy/kr_jp__window_bg.png")
                  .skipMemoryCache()
                  .size(frmLp.width, frmLp.height)
                  .into(frame_bg);

        //====================================================================================================================
        //----  Title
        int margin = realSize(80);
        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine();
        tv_title.setTypeface(mTypeface);
        tv_title.getPaint().setTextSize(realSize(24));
        tv_title.setTextColor(Color.rgb(243, 203, 110));
        tv_title.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
        int titlePadding = realSize(60);
        tv_title.setPadding(titlePadding, realSize(12), titlePadding, 0);
        tv_title.setText(mTitleText);

        // The title is a strip exactly as wide as the frame, pinned to its top-left corner, so the
        // message and buttons below it line up with the frame.
        RelativeLayout.LayoutParams tl = new RelativeLayout.LayoutParams(frmLp.width, getTitleHeight());
            tl.addRule(RelativeLayout.ALIGN_LEFT, frame_bg.getId());
            tl.addRule(RelativeLayout.ALIGN_TOP, frame_bg.getId());
        this.addView(tv_title, tl);

        //====================================================================================================================
        //----  Message
        final int messageHeight = realSize(220);

        final View bg = new View(getContext());
        // The tinted panel is narrower than the frame by one and a half message margins: with
        // margin 80 and frame 628 that is 628 - (80*3)/2 = 508. It is 5 shorter than the scroll
        // area and is added before the scroll view, so it is drawn underneath the text.
        final RelativeLayout.LayoutParams view_lp = new RelativeLayout.LayoutParams(frmLp.width - margin * 3/2, messageHeight - realSize(5));
            view_lp.addRule(RelativeLayout.BELOW, tv_title.getId());
            view_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(bg, view_lp);
        bg.setBackgroundColor(Color.parseColor("#28000000"));

        scrollView = new ScrollView(this.getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        // Fill viewport stretches a short message to the full scroll height, so the gravity from
        // setMessageGravity can position it inside the box.
        scrollView.setFillViewport(true);
        scrollView.setId(VTools.getId());
        int pad_top = realSize(5);
        // Bottom padding is twice the top, 10 against 5 before realSize.
        scrollView.setPadding(0, pad_top, 0, 2 * pad_top);

        scrollLp = new RelativeLayout.LayoutParams(frmLp.width, messageHeight);
            scrollLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            scrollLp.addRule(RelativeLayout.BELOW, tv_title.getId());
        this.addView(scrollView, scrollLp);

        tv_message = new TextView(getContext());
        tv_message.setId(VTools.getId());
        tv_message.setLineSpacing(0f, 1.15f);
        tv_message.setTypeface(mMsgTextTypeface);
        tv_message.getPaint().setTextSize(realSizeF(18));
        tv_message.setGravity(mMsgGravity);
        // Lets clickable link spans in the message text respond to taps.
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
        tv_message.setTextColor(Color.rgb(124, 181, 143));
        int pad_y = realSize(10);
        tv_message.setPadding(margin, pad_y, margin, pad_y);

        FrameLayout.LayoutParams tvLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        scrollView.addView(tv_message, tvLp);

        tv_message.setText(mMsgText);

        //====================================================================================================================
        //----  Buttons
        int btnWidth = isLandscape ? realSize(215) : realSize(200);
        // In landscape each button sits 80 in from its side and is 215 wide, leaving 628 -
        // 2*(80+215) = 38 between them; in portrait 60 + 200 per side in a 540 frame leaves 20.
        int btnHeight = realSize(50);
        int btnMargin = isLandscape ? realSize(80) : realSize(60);

        tv_first = new TextView(getContext());
        tv_first.setId(VTools.getId());
        tv_first.setSingleLine();
        tv_first.setGravity(Gravity.CENTER);
        tv_first.setTypeface(mBtnTextTypeface);
        tv_first.getPaint().setTextSize(realSize(22));
        tv_first.setTextColor(Color.BLACK);

        RelativeLayout.LayoutParams tfp = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
            // Both buttons hang below the scroll view, not the shorter tinted panel, so they start
            // after the full message height.
            tfp.addRule(RelativeLayout.BELOW, scrollView.getId());
            tfp.addRule(RelativeLayout.ALIGN_LEFT, frame_bg.getId());
            tfp.leftMargin = btnMargin;
        this.addView(tv_first, tfp);

        // toString is called on the stored text, so both button texts must be set before layout
        // runs.
        TvUtil.autoFitText(tv_first, mFirstBtnText.toString(), btnWidth, btnHeight);

        // The listener field is read at tap time, so a listener set after layout still receives
        // the click.
        tv_first.setOnClickListener(v -> mFirstBtnListener.onClick(self(), v));

        // The first button gets the btn_click_disable image and the second btn_click_enable,
        // giving the two their different looks; neither view's enabled state is changed here.
        ImgLoader.load("android_asset://sdk-privacy-policy/btn_click_disable.png")
                  .skipMemoryCache()
                  .asDrawable()
                  .size(tfp.width, tfp.height)
                  .into(tv_first);

        tv_second = new TextView(getContext());
        tv_second.setId(VTools.getId());
        tv_second.setSingleLine();
        tv_second.setGravity(Gravity.CENTER);
        tv_second.setTypeface(mBtnTextTypeface);
        // Copied from the first button after autoFitText has run on it, so the second button
        // starts from whatever size that call left before its own fit.
        tv_second.getPaint().setTextSize(tv_first.getTextSize());
        tv_second.setTextColor(tv_first.getTextColors());

        RelativeLayout.LayoutParams tgp = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
            tgp.addRule(RelativeLayout.BELOW, scrollView.getId());
            tgp.addRule(RelativeLayout.ALIGN_RIGHT, frame_bg.getId());
            tgp.rightMargin = btnMargin;
        this.addView(tv_second, tgp);

        TvUtil.autoFitText(tv_second, mSecondBtnText.toString(), btnWidth, btnHeight);

        tv_second.setOnClickListener(v -> mSecondBtnListener.onClick(self(), v));
        ImgLoader.load("android_asset://sdk-privacy-policy/btn_click_enable.png")
                  .skipMemoryCache()
                  .asDrawable()
                  .size(tgp.width, tgp.height)
                  .into(tv_second);
    }


    /**
     * Returns this typed as the concrete class, so setters chain and click callbacks pass the
     * popup itself.
     */
    private KR_ExitAppPopView self() {
        return this;
    }


}
