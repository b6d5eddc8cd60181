/*
 * Checks that FunLanguageUtils.init turns a language code into a Locale, a lang string and a
 * context whose configuration carries that language, and that Arabic turns the layout right to
 * left while another code turns it back.
 */
package com.milavia.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.milavia.sdk.base.FunSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FunLanguageUtilsTest {

    /** The codes of the class comment: zh-cn, zh-tw, id (Locale "in"), my and ms (both "ms"). */
    @Test
    public void theListedCodesBecomeTheirLocales() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        // Each row is the code passed in, the expected Locale.toString() and the expected
        // getLocaleLang(); "zh_TW" must come back as "zh-tw", and "my" as "ms".
        String[][] cases = {
                {"zh-cn", "zh_CN", "zh-cn"}, {"zh_TW", "zh_TW", "zh-tw"}, {"id", new Locale("in").toString(), "id"},
                {"my", "ms", "ms"}, {"ms", "ms", "ms"}, {"ja", "ja", "ja"}, {"en", "en", "en"}};
        for (String[] c : cases) {
            FunLanguageUtils.init(activity, c[0]);
            // The input code serves as the assertion message, naming the failing row.
            assertEquals(c[0], c[1], FunLanguageUtils.getLocale().toString());
            assertEquals(c[0], c[2], FunLanguageUtils.getLocaleLang());
            // Only the language of the context's first locale is compared; split("_")[0] takes
            // "zh" from "zh_CN".
            assertEquals(c[0], new Locale(c[1].split("_")[0]).getLanguage(),
                    FunLanguageUtils.getContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        }
    }

    /** Arabic turns the layout right to left (in a host app that supports it); another code turns it back. */
    @Test
    public void arabicIsRightToLeft() {
        // The flag goes on the application before the activity is built, since the RTL check needs
        // a host app that supports RTL.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        FunLanguageUtils.init(activity, "ar");
        // Idling runs work that init posted to the main looper before isLTR() is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FunLanguageUtils.isLTR());
        FunLanguageUtils.init(activity, "fr");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FunLanguageUtils.isLTR());
        // "fr" must give the language-only Locale.FRENCH, with no country.
        assertEquals(Locale.FRENCH, FunLanguageUtils.getLocale());
    }
}
