/*
 * Exercises the KGTools static helpers against a fresh Robolectric activity that setUp makes
 * current. The helpers cover hashing of text and files, the property store, the language switch
 * and UIUtil's cached language context, the mail intent, adding views, package version and
 * signature, and web view teardown. showKGView and sendEmail act on that current activity.
 * Properties set here are removed again so later tests do not see them.
 */
package com.lorlabex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlabex.tools.widget.KGWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class KGToolsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setCurrentActivity(activity);
    }

    @Test
    public void md5OfTextAndOfFile() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", KGTools.md5("abc"));
        // An empty input gives an empty string, not the hash of empty input.
        assertEquals("", KGTools.md5(""));

        File file = File.createTempFile("kg-md5", ".txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", KGTools.md5(file));
        // A missing file gives an empty string rather than an exception.
        assertEquals("", KGTools.md5(new File(file.getParent(), "missing-" + file.getName())));
    }

    @Test
    public void hashAndUnknownAlgorithm() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                KGTools.hash("SHA-256", "abc"));
        // An unknown algorithm name gives an empty string instead of throwing.
        assertEquals("", KGTools.hash("NO-SUCH", "abc"));
        // Each byte becomes two lowercase hex digits, with negative bytes read as unsigned: -1 is
        // ff and -128 is 80.
        assertEquals("00ff7f80", KGTools.bytes2HexStr(new byte[]{0, -1, 127, -128}));
    }

    @Test
    public void properties() {
        KGTools.setProperties("gameId", 2064);
        assertEquals(2064, KGTools.getProperties("gameId"));
        // Remove returns the value it removed, after which get finds nothing.
        assertEquals(2064, KGTools.removeProperties("gameId"));
        assertNull(KGTools.getProperties("gameId"));
    }

    @Test
    public void setLangClearsTheLanguageContext() {
        KGTools.setLang("ja");
        // Building the language context records the locale that was used in CURRENT_LOCALE.
        UIUtil.getLanguageContext(activity);
        assertEquals("ja", UIUtil.CURRENT_LOCALE.getLanguage());

        KGTools.setLang("ko");
        // A new language drops both the cached locale and the soft reference to the context.
        assertNull(UIUtil.CURRENT_LOCALE);
        assertNull(UIUtil.sLanguageContextSoftRef);
        // The next call builds a fresh context whose configuration carries the new language.
        assertEquals("ko", UIUtil.getLanguageContext(activity).getResources().getConfiguration().getLocales().get(0).getLanguage());
        KGTools.removeProperties("lang");
    }

    @Test
    public void sendEmailStartsTheMailIntent() {
        // Recipients are given as JSON array text; the body holds a backslash and n, which must
        // arrive as a real newline in EXTRA_TEXT.
        assertTrue(KGTools.sendEmail("[\"a@kg.com\",\"b@kg.com\"]", "Hi", "line1\\nline2"));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(Uri.parse("mailto:"), intent.getData());
        assertArrayEquals(new String[]{"a@kg.com", "b@kg.com"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("line1\nline2", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showKGViewAddsOntoTheCurrentActivity() {
        View view = new View(activity);
        KGTools.showKGView(view);

        ViewGroup content = KGTools.getActivityContentView(activity);
        assertSame(content, view.getParent());
        // The view is added to fill the content view's width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
    }

    @Test
    public void versionAndSignature() {
        // Changes the package info that the shadow package manager returns, so the helpers read
        // these values.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionName = "3.0.0";
        info.setLongVersionCode(300L);
        Signature signature = new Signature(new byte[]{1, 2, 3});
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[]{signature});

        assertEquals("3.0.0", KGTools.versionName(activity));
        assertEquals(300L, KGTools.versionCode(activity));
        // The expected signature is the SHA-1 of the signing certificate's bytes, computed with
        // the same hash helper.
        assertEquals(KGTools.hash("SHA-1", signature.toByteArray()), KGTools.getSignature(activity, null));
    }

    @Test
    public void destroyWebViewEmptiesTheRootAndDestroysTheWebView() {
        FrameLayout root = new FrameLayout(activity);
        KGWebView webView = new KGWebView(activity);
        root.addView(webView);

        // Returns null, and both removes the web view from its parent and destroys it.
        assertNull(KGTools.destroyWebView(root, webView));
        assertEquals(0, root.getChildCount());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
