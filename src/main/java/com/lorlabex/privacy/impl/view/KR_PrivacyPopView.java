/*
 * Builds a privacy consent popup on a dimmed background: a framed title with a close icon, then a
 * scroll area holding a message and a list of items the user ticks, and two image-backed buttons
 * below. Setters store text, listeners and the JSON list in fields that layoutPopView reads once,
 * so they must be called before layout. The list strings become SelectPrivacyData entries shown by
 * KR_PrivacyAdapter. Tapping a row flips that entry's selection, redraws the row and calls
 * checkFirstButtonStatus, which enables the first button and swaps its image only when
 * checkAllAgree() returns true. The close icon and both buttons pass this popup to their
 * listeners.
 */
package com.lorlabex.privacy.impl.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.view.SelectPrivacyAdapter;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class KR_PrivacyPopView extends KGLocalPrivacyPopView {

    private Typeface mBtnTextTypeface;
    private Typeface mMsgTextTypeface;
    private OnKGClickListener<KGHintView> mCloseBtnListener;
    /**
     * Raw list from setPrivacyList; initSelectPrivacyData reads it during layout, so it must be
     * set before then.
     */
    private JSONArray mPrivacyArray;

    @Override
    protected void layoutViews() {
        layoutPopView();
    }


    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(isLandscape ? new int[] { 1168, 540 } : new int[] { 540, 1168 });
    }

    @Override
    public KGHintView setPrivacyList(JSONArray array) {
        // Stored only; the rows are built from it when layoutPopView runs.
        mPrivacyArray = array;
        return self();
    }

    @Override
    protected void initView() {
        // Tints the whole popup area around the frame with translucent black.
        this.setBackgroundColor(Color.parseColor("#96000000"));
        // All three loads share one try block, so a failure skips the loads after it and leaves
        // those typeface fields as they were, with only a warning logged.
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

    @Override
    public KGHintView setFirstBtnBackground(String strColor) {
        // Ignores the color; the button images are chosen in layoutPopView and
        // checkFirstButtonStatus.
        return self();
    }

    @Override
    public KGHintView setSecondBtnBackground(String strColor) {
        return self();
    }

    @Override
    public KGHintView setCloseBtnClickListener(OnKGClickListener listener) {
        // Only this popup keeps a close listener; the close icon reads it at tap time.
        mCloseBtnListener = listener;
        return self();
    }


    private void layoutPopView() {
        //====================================================================================================================
        //----  Background frame
        ImageView frame_bg = new ImageView(getContext());
        frame_bg.setId(VTools.getId());
        frame_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // Frame width is 628 in landscape and 540 in portrait before realSize, height 392 in both;
        // everything else is placed relative to this centered frame.
        RelativeLayout.LayoutParams frmLp = new RelativeLayout.LayoutParams(realSize(isLandscape ? 628 : 540), realSize(392));
        frmLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(frame_bg, frmLp);

        ImgLoader.load("android_asset://sdk-privacy-policy/kr_jp__window_bg.png")
                  .skipMemoryCache()
                  .size(frmLp.width, frmLp.height)
                  .into(frame_bg);

        //====================================================================================================================
        //----  Title and close button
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

        iv_close = new ImageView(getContext());
        iv_close.setId(VTools.getId());
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        // The close icon is placed from the title strip's top-right corner, 35 down and 55 in. The
        // rules name tv_title by id, so they resolve even though the title is added to the layout
        // after the icon.
        int closeSize = realSize(33);
        RelativeLayout.LayoutParams ivp = new RelativeLayout.LayoutParams(closeSize, closeSize);
            ivp.topMargin = realSize(35);
            ivp.rightMargin = realSize(55);
            ivp.addRule(RelativeLayout.ALIGN_TOP, tv_title.getId());
            ivp.addRule(RelativeLayout.ALIGN_RIGHT, tv_title.getId());
        this.addView(iv_close, ivp);
        iv_close.setOnClickListener(v -> mCloseBtnListener.onClick(self(), v));
        ImgLoader.load("android_asset://sdk-privacy-policy/kr_jp__window_close.png").skipMemoryCache().size(closeSize).into(iv_close);

        RelativeLayout.LayoutParams tl = new RelativeLayout.LayoutParams(frmLp.width, getTitleHeight());
            tl.addRule(RelativeLayout.ALIGN_LEFT, frame_bg.getId());
            tl.addRule(RelativeLayout.ALIGN_TOP, frame_bg.getId());
        this.addView(tv_title, tl);

        //====================================================================================================================
        //----  Message and privacy list
        final int messageHeight = realSize(220);

        final View bg = new View(getContext());
        // Panel width is the frame minus one and a half margins: 628 - (80*3)/2 = 508 in
        // landscape, 5 shorter than the scroll area, and it is added first so it draws under the
        // text.
        final RelativeLayout.LayoutParams view_lp = new RelativeLayout.LayoutParams(frmLp.width - margin * 3/2, messageHeight - realSize(5));
            view_lp.addRule(RelativeLayout.BELOW, tv_title.getId());
            view_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(bg, view_lp);
        bg.setBackgroundColor(Color.parseColor("#28000000"));

        scrollView = new ScrollView(this.getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        // Fill viewport stretches the column to the full scroll height when the message and list
        // are short.
        scrollView.setFillViewport(true);
        scrollView.setId(VTools.getId());
        int pad_top = realSize(5);
        scrollView.setPadding(0, pad_top, 0, 2 * pad_top);

        scrollLp = new RelativeLayout.LayoutParams(frmLp.width, messageHeight);
            scrollLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            scrollLp.addRule(RelativeLayout.BELOW, tv_title.getId());
        this.addView(scrollView, scrollLp);

        // One vertical column inside the scroll view makes the message and the item list scroll
        // together as a single block.
        final LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setId(VTools.getId());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        scrollView.addView(linearLayout, llp);


        tv_message = new TextView(getContext());
        tv_message.setId(VTools.getId());
        tv_message.setLineSpacing(0f, 1.15f);
        tv_message.setTypeface(mMsgTextTypeface);
        tv_message.getPaint().setTextSize(realSizeF(18));
        tv_message.setGravity(mMsgGravity);
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
        tv_message.setTextColor(Color.rgb(124, 181, 143));
        int pad_y = realSize(10);
        tv_message.setPadding(margin, pad_y, margin, pad_y);

        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(tv_message, tvLp);

        tv_message.setText(mMsgText);

        privacyRv = new RecyclerView(getContext());
        privacyRv.setId(VTools.getId());
        // Nested scrolling is off and the list wraps its content, so the outer ScrollView alone
        // handles scrolling.
        privacyRv.setNestedScrollingEnabled(false);
        privacyRv.setPadding(margin, 0, margin, 0);
        // With no item animator, the notifyItemChanged after a tap redraws the row at once instead
        // of animating the change.
        privacyRv.setItemAnimator(null);
        privacyRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        privacyRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        LinearLayout.LayoutParams rvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(privacyRv, rvLp);

        // Built from mPrivacyArray at layout time; a null or unreadable array yields a shorter or
        // empty list rather than failing the layout.
        selectPrivacyData = initSelectPrivacyData(mPrivacyArray);

        // The adapter is given this popup and the message typeface, and is filled from the same
        // selectPrivacyData list the click handler below updates.
        KR_PrivacyAdapter adapter = new KR_PrivacyAdapter(this, mMsgTextTypeface);
        adapter.updateAllData(selectPrivacyData);
        privacyRv.setAdapter(adapter);
        // Toggle the tapped item, then refresh the first button's state
        adapter.setOnItemClickListener((holder, v, position) -> {
            // position indexes selectPrivacyData directly, so the adapter's rows must stay in the
            // same order as this list.
            final SelectPrivacyAdapter.SelectPrivacyData data = selectPrivacyData.get(position);
            data.setSelectStatus(!data.getSelectStatus());

            // Only the tapped row is rebound, so its new selection shows without redrawing the
            // rest.
            holder.getAdapter().notifyItemChanged(position);

            // Rechecked after every toggle, so the first button tracks the current selection after
            // each tap.
            checkFirstButtonStatus();
        });




        //====================================================================================================================
        //----  Buttons
        int btnWidth = isLandscape ? realSize(215) : realSize(200);
        int btnHeight = realSize(50);
        int btnMargin = isLandscape ? realSize(80) : realSize(60);

        tv_first = new TextView(getContext());
        tv_first.setId(VTools.getId());
        tv_first.setSingleLine();
        tv_first.setGravity(Gravity.CENTER);
        tv_first.setTypeface(mBtnTextTypeface);
        tv_first.getPaint().setTextSize(realSize(22));
        tv_first.setTextColor(Color.BLACK);
        // Disabled until every item has been agreed to
        tv_first.setEnabled(false);
        // setOnClickListener below marks the view clickable again, so it is the disabled state
        // that keeps taps from reaching mFirstBtnListener until checkFirstButtonStatus enables it.
        tv_first.setClickable(false);

        // In landscape each button is 215 wide with 80 from its frame edge, leaving 628 -
        // 2*(80+215) = 38 between them; in portrait 200 and 60 in a 540 frame leave 20.
        RelativeLayout.LayoutParams tfp = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
            tfp.addRule(RelativeLayout.BELOW, scrollView.getId());
            tfp.addRule(RelativeLayout.ALIGN_LEFT, frame_bg.getId());
            tfp.leftMargin = btnMargin;
        this.addView(tv_first, tfp);

        // toString is called on the stored text, so both button texts must be set before layout.
        TvUtil.autoFitText(tv_first, mFirstBtnText.toString(), btnWidth, btnHeight);

        tv_first.setOnClickListener(v -> mFirstBtnListener.onClick(self(), v));

        // Starts with the disabled image to match the disabled state; checkFirstButtonStatus swaps
        // it as the selection changes.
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
        // Read after autoFitText has run on the first button, so the second button starts from
        // whatever size that call left before its own fit.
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
     * Turns each array element into one entry holding its string. Any exception, a null array
     * included, stops the loop and is logged, and entries read before it are kept. For ["a", 5]
     * both become entries, since getString converts the number to "5".
     */
    private List<SelectPrivacyAdapter.SelectPrivacyData> initSelectPrivacyData(JSONArray array) {
        List<SelectPrivacyAdapter.SelectPrivacyData> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                String message = array.getString(i);
                SelectPrivacyAdapter.SelectPrivacyData data = new SelectPrivacyAdapter.SelectPrivacyData();
                data.setMessage(message);
                list.add(data);
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log-privacy]", "[getPrivacyList|Exception]==>", e);
        }
        return list;
    }

    /**
     * Enabled state, clickable flag and image are switched together so the button looks the way it
     * behaves; the image is sized from the button's layout params, which hold btnWidth and
     * btnHeight from layoutPopView.
     */
    private void checkFirstButtonStatus() {
        if (checkAllAgree()) {
            tv_first.setEnabled(true);
            tv_first.setClickable(true);
            ViewGroup.LayoutParams layoutParams = tv_first.getLayoutParams();
            ImgLoader.load("android_asset://sdk-privacy-policy/btn_click_enable.png")
                    .skipMemoryCache()
                    .asDrawable()
                    .size(layoutParams.width, layoutParams.height)
                    .into(tv_first);
        } else {
            tv_first.setEnabled(false);
            tv_first.setClickable(false);
            ViewGroup.LayoutParams layoutParams = tv_first.getLayoutParams();
            ImgLoader.load("android_asset://sdk-privacy-policy/btn_click_disable.png")
                    .skipMemoryCache()
                    .asDrawable()
                    .size(layoutParams.width, layoutParams.height)
                    .into(tv_first);
        }
    }

    /**
     * Returns this typed as the concrete class, so setters chain and the close, button and row
     * callbacks pass the popup itself.
     */
    private KR_PrivacyPopView self() {
        return this;
    }


}
