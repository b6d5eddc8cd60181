/*
 * Builds a full-screen web page layer on the current activity. A web view fills the frame, and the
 * config JSON can add a centred spinner and a close label in the top end corner. Navigation passes
 * through the url interceptor first, a finished page hides the spinner, and the page loads last in
 * the constructor, after every child exists. Through INativeWindowView it reports attach and
 * detach. On close it reports detach, leaves its parent, has KGTools destroy the web view and
 * calls the State's runOnClose.
 */
package com.lorlabex.tools.webview;

import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.INativeWindowView;
import com.lorlabex.tools.widget.KGWebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A full-screen web page as an SDK window, made on the current activity. The config JSON holds
 * bg_color ("#AARRGGBB"), show_loading, show_close and support_js (1 for on). A url interceptor
 * may take over navigation; the close button calls its listener, or closes the window when none
 * is set.
 */
public class SdkWebView extends FrameLayout implements INativeWindowView {

    public interface OnCloseClickListener {
        void onClick(SdkWebView webView, View view);
    }

    public interface WebUrlInterceptor {
        /**
         * True when the url was handled and must not load; uri may be null.
         */
        boolean intercept(SdkWebView webView, WebView view, Uri uri, String url);
    }

    private final KGWebView mWebView;
    private final ProgressBar mLoading;
    private OnCloseClickListener mCloseClickListener;
    private WebUrlInterceptor mWebUrlInterceptor;
    /**
     * The single State this view hands to the window system through windowState.
     */
    private final State mWindowState = new State(null, null, false);

    /**
     * @param headers extra request headers for the first load, may be null
     */
    public SdkWebView(String url, String config, Map<String, String> headers) {
        // The activity from KGTools is the context of this frame and, through getContext, of every
        // child view.
        super(KGTools.getActivity());
        // Missing keys take the opt defaults: no bg_color gives opaque black, and show_loading,
        // show_close and support_js read as 0, which means off.
        JSONObject json = JsonUtil.buildJSONObject(config);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClickable(true);
        try {
            // A bg_color that Color.parseColor rejects, such as "black1", falls back to black.
            setBackgroundColor(Color.parseColor(json.optString("bg_color", "#FF000000")));
        } catch (IllegalArgumentException e) {
            setBackgroundColor(Color.BLACK);
        }

        mWebView = new KGWebView(getContext());
        mWebView.getSettings().setJavaScriptEnabled(json.optInt("support_js") == 1);
        // Both overloads go through intercept, the request one with the parsed Uri and the string
        // one with null; false lets the web view load the url itself, which is also the result
        // when no interceptor is set.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return intercept(view, request.getUrl(), request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return intercept(view, null, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Page loads begin only at the end of the constructor, after mLoading is assigned.
                mLoading.setVisibility(GONE);
            }
        });
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLoading = new ProgressBar(getContext());
        mLoading.setVisibility(json.optInt("show_loading") == 1 ? VISIBLE : GONE);
        addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        if (json.optInt("show_close") == 1) {
            TextView close = new TextView(getContext());
            close.setText("Close");
            close.setTextColor(Color.WHITE);
            close.setBackgroundColor(Color.parseColor("#99000000"));
            // 8 dp in pixels, truncated: at density 2.75 this gives 22 px vertical and 44 px
            // horizontal padding.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            close.setPadding(pad * 2, pad, pad * 2, pad);
            // The listener is read at click time, so setCloseClickListener works even after
            // construction.
            close.setOnClickListener(v -> {
                if (mCloseClickListener != null) {
                    mCloseClickListener.onClick(this, v);
                } else {
                    KGWindowManager.closeWindow(this);
                }
            });
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        // A null header map becomes an empty one, so loadUrl always gets a map.
        mWebView.loadUrl(url, headers == null ? new HashMap<>() : headers);
    }

    private boolean intercept(WebView view, Uri uri, String url) {
        return mWebUrlInterceptor != null && mWebUrlInterceptor.intercept(this, view, uri, url);
    }

    public void setCloseClickListener(OnCloseClickListener listener) {
        mCloseClickListener = listener;
    }

    public void setWebUrlInterceptor(WebUrlInterceptor interceptor) {
        mWebUrlInterceptor = interceptor;
    }

    public KGWebView getWebView() {
        return mWebView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach is reported after the superclass has finished; detach below is reported before it
        // starts.
        windowAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        windowDetached();
        super.onDetachedFromWindow();
    }

    @Override
    public State windowState() {
        return mWindowState;
    }

    @Override
    public void closeCurrentWindow() {
        windowDetached();
        ViewGroup parent = (ViewGroup) getParent();
        // A frame that has no parent skips removal but is still destroyed and still runs its close
        // action.
        if (parent != null) {
            parent.removeView(this);
        }
        KGTools.destroyWebView(this, mWebView);
        mWindowState.runOnClose();
    }

    /**
     * Goes back in the page history first; closes when there is none.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            closeCurrentWindow();
        }
    }
}
