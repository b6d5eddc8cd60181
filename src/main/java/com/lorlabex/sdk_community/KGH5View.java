package com.lorlabex.sdk_community;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.INativeWindowView;
import com.lorlabex.tools.widget.KGWebView;

/**
 * The community page: the H5 url in a KGWebView over the whole game, with a close button. The
 * button and the back key close it. While it shows, the activity takes the orientation that the
 * implementation asks for, and gets its own back when the page closes.
 */
public abstract class KGH5View extends FrameLayout implements INativeWindowView {

    private final Activity mActivity;
    protected KGWebView mWebView;
    private final TextView mCloseButton;
    private int mLastOrientation;
    private final State mWindowState = new State(KGCommunity.GROUP_VIEW_ID, KGH5View.class.getName(), false);

    public KGH5View(Activity activity, String url) {
        super(activity);
        mActivity = activity;
        setBackgroundColor(Color.BLACK);
        // Touches stay on the page and never reach the game below it.
        setClickable(true);

        mWebView = new KGWebView(activity);
        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside the page, not in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final float scale = UIUtil.calculateScale(new int[]{1280, 720});
        mCloseButton = new TextView(activity);
        mCloseButton.setText(UIUtil.getString(activity, "kg_community__close"));
        mCloseButton.setTextColor(Color.WHITE);
        mCloseButton.setTextSize(14);
        mCloseButton.setGravity(Gravity.CENTER);
        mCloseButton.setBackgroundColor(0xCC333333);
        final int padding = (int) (12 * scale);
        mCloseButton.setPadding(padding * 2, padding, padding * 2, padding);
        mCloseButton.setOnClickListener(v -> closeCurrentWindow());
        final LayoutParams buttonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        buttonParams.topMargin = buttonParams.rightMargin = Util.getMaxNotchWidth() + (int) (14 * scale);
        addView(mCloseButton, buttonParams);

        mWebView.loadUrl(url);
    }

    /** @return the ActivityInfo.SCREEN_ORIENTATION_* that the page shows in */
    protected abstract int screenOrientation();

    public View getCloseButton() {
        return mCloseButton;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLastOrientation = mActivity.getRequestedOrientation();
        mActivity.setRequestedOrientation(screenOrientation());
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

    @Override
    public void closeCurrentWindow() {
        if (mWebView == null) return;
        KGWindowManager.remove(this);
        mActivity.setRequestedOrientation(mLastOrientation);
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
        mWebView = KGTools.destroyWebView(this, mWebView);
        mWindowState.runOnClose();
    }

    //////// INativeWindow: the page is always cleared by the back key and never passes it on

    @Override
    public void setCanClear(boolean canClear) {
    }

    @Override
    public void setIsAddToWindowManager(boolean isAddWindowManager) {
    }

    @Override
    public void setBackPressedThrough(boolean isBackPressedThrough) {
    }

    @Override
    public void setCancelable(boolean cancelable) {
    }
}
