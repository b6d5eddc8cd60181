package com.lorlabex.tools.widget;

import android.content.Context;
import android.webkit.WebView;

/**
 * The SDK's WebView: pages open inside it rather than in a browser, with DOM storage on.
 * KGTools.destroyWebView tears it down.
 */
public class KGWebView extends WebView {

    public KGWebView(Context context) {
        super(context);
        getSettings().setDomStorageEnabled(true);
    }
}
