/*
 * Builds a KGTwitterView on the SDK's Twitter instance and feeds URLs straight to handleRedirect.
 * A true return means the view took the URL as its callback; results go to the instance's
 * mSocialAuthHandler. The first test covers the default callback, the second one set by the
 * config.
 */
package com.lorlabex.sdk.Social.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlabex.mo.KGLifecycleUnityPlayerActivity;
import com.lorlabex.tools.KGTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Twitter's own requests go to its fixed hosts, which no test calls: the page's callback handling
 * is tested on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class KGTwitterViewTest {

    @Test
    public void theCallbackPageReportsADenialAndAForgedTokenAndLetsOtherPagesLoad() {
        Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup();
        KGTwitterSDK twitter = KGTwitterSDK.getInstance();
        twitter.initWithConfig(null);
        List<String> results = new ArrayList<>();
        // The handler is replaced, so each result lands in the list.
        twitter.mSocialAuthHandler = results::add;
        // The callback's token is checked against this request token.
        twitter.oauth_token = "request-token";
        KGTwitterView view = new KGTwitterView(KGTools.getActivity(), "about:blank", twitter);

        // A URL that is not the callback returns false and produces no result.
        assertFalse(view.handleRedirect(view, view.getWebView(), null, "https://api.twitter.com/login"));
        // denied= on the callback is reported as a user cancel.
        assertTrue(view.handleRedirect(view, view.getWebView(), null, "kgsdk://twitter-callback?denied=request-token"));
        // An oauth_token that differs from the request token is reported as an auth failure.
        assertTrue(view.handleRedirect(view, view.getWebView(), null,
                "kgsdk://twitter-callback?oauth_token=other&oauth_verifier=v"));
        // Results are posted to the main looper, so it is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, results.size());
        assertTrue(results.get(0), results.get(0).contains("\"errorCode\":" + KGTwitterSDK.ERR_TWITTER_USER_CANCEL));
        assertTrue(results.get(1), results.get(1).contains("\"errorCode\":" + KGTwitterSDK.ERR_TWITTER_AUTH_FAILED));
    }

    @Test
    public void aConfigGivenToInitSetsTheCallbackThePageTakesOver() throws Exception {
        Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup();
        KGTwitterSDK twitter = KGTwitterSDK.getInstance();
        twitter.initWithConfig(new JSONObject().put("oauth_consumer_key", "k").put("callback_url", "game://twitter"));
        KGTwitterView view = new KGTwitterView(KGTools.getActivity(), "about:blank", twitter);
        assertTrue(view.handleRedirect(view, view.getWebView(), null, "game://twitter?denied=t"));
    }
}
