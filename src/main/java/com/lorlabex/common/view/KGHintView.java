package com.lorlabex.common.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.widget.INativeWindowView;

/**
 * Base of the SDK's hint dialogs: a full-screen window on the activity that a subclass fills with
 * its views. The constructor reads the orientation, fixes the scale (calculateScale) and calls
 * initView; the setters fill the title, message and time text and make up to two buttons through
 * createBtnView. When the window is first attached, layoutViews places them and createCloseButton
 * adds the close view. A button or the close view runs its listener, or closes the window when it
 * has none. Sizes are design units that realSize turns into pixels.
 */
public abstract class KGHintView extends RelativeLayout implements INativeWindowView, ICalRealScale {

    protected TextView tv_title;
    protected TextView tv_message;
    protected TextView tv_time;
    protected TextView tv_first;
    protected TextView tv_second;
    protected ImageView iv_close;
    protected RelativeLayout rl_btns;
    protected boolean isLandscape;

    private final float mScale;
    private boolean mLaidOut;
    private OnKGClickListener<KGHintView> mFirstListener;
    private OnKGClickListener<KGHintView> mSecondListener;
    private OnKGClickListener<KGHintView> mCloseListener;
    private final State mWindowState = new State(null, getClass().getName(), true);

    public KGHintView(Context context) {
        super(context);
        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mScale = calculateScale();
        // The window takes the taps that would otherwise reach the game under it.
        setClickable(true);
        initView();
    }

    /**
     * Creates the views that the setters fill.
     */
    protected abstract void initView();

    /**
     * Places the views; runs once, when the window is first attached.
     */
    protected abstract void layoutViews();

    /**
     * Adds iv_close; the default adds none.
     */
    protected void createCloseButton() {
    }

    protected TextView createBtnView() {
        TextView view = new TextView(getContext());
        view.setSingleLine();
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public int realSize(float designSize) {
        return (int) (mScale * designSize);
    }

    @Override
    public float realSizeF(float designSize) {
        return mScale * designSize;
    }

    public KGHintView setTitleText(String text) {
        if (tv_title != null) tv_title.setText(text);
        return this;
    }

    public KGHintView setMessage(CharSequence text) {
        if (tv_message != null) tv_message.setText(text);
        return this;
    }

    public KGHintView setMessageGravity(int gravity) {
        if (tv_message != null) tv_message.setGravity(gravity);
        return this;
    }

    public KGHintView setTimeText(CharSequence text) {
        if (tv_time != null) tv_time.setText(text);
        return this;
    }

    public KGHintView setFirstBtnText(String text) {
        if (tv_first == null) tv_first = createButton(true);
        if (tv_first != null) tv_first.setText(text);
        return this;
    }

    public KGHintView setSecondBtnText(String text) {
        if (tv_second == null) tv_second = createButton(false);
        if (tv_second != null) tv_second.setText(text);
        return this;
    }

    public KGHintView setFirstBtnClickListener(OnKGClickListener<KGHintView> listener) {
        mFirstListener = listener;
        return this;
    }

    public KGHintView setSecondBtnClickListener(OnKGClickListener<KGHintView> listener) {
        mSecondListener = listener;
        return this;
    }

    public KGHintView setCloseBtnClickListener(OnKGClickListener<KGHintView> listener) {
        mCloseListener = listener;
        return this;
    }

    /**
     * A colour such as "#FF3366CC" behind the button.
     */
    public KGHintView setFirstBtnBackground(String strColor) {
        setColor(tv_first, strColor);
        return this;
    }

    public KGHintView setSecondBtnBackground(String strColor) {
        setColor(tv_second, strColor);
        return this;
    }

    private void setColor(View view, String strColor) {
        if (view != null && !TextUtils.isEmpty(strColor)) view.setBackgroundColor(Color.parseColor(strColor));
    }

    private TextView createButton(boolean first) {
        TextView view = createBtnView();
        if (view != null) view.setOnClickListener(v -> onViewClick(first ? mFirstListener : mSecondListener, v));
        return view;
    }

    private void onViewClick(OnKGClickListener<KGHintView> listener, View v) {
        if (listener != null) {
            listener.onClick(this, v);
        } else {
            closeCurrentWindow();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mLaidOut) {
            mLaidOut = true;
            layoutViews();
            if (iv_close == null) createCloseButton();
            if (iv_close != null && !iv_close.hasOnClickListeners()) {
                iv_close.setOnClickListener(v -> onViewClick(mCloseListener, v));
            }
        }
        windowAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        windowDetached();
    }

    @Override
    public State windowState() {
        return mWindowState;
    }
}
