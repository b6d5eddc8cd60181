package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.lang.ref.SoftReference;
import java.util.Locale;

/**
 * Screen scale against a design size, and strings and colours looked up by resource name in the
 * SDK's language (the "lang" property that KGTools.setLang sets).
 */
public final class UIUtil {

    /**
     * Locale of the language context; KGTools.setLang clears it.
     */
    public static Locale CURRENT_LOCALE;
    /**
     * Context whose configuration holds CURRENT_LOCALE; KGTools.setLang clears it.
     */
    public static SoftReference<Context> sLanguageContextSoftRef;

    /**
     * Factor from design pixels to screen pixels: the long side is matched with the long side and
     * the short with the short, and the smaller ratio is taken so the design fits the screen.
     */
    public static float calculateScale(int[] designSize) {
        readScreenSize();
        if (designSize == null || designSize.length < 2 || KGTools.scWidth <= 0 || KGTools.scHeight <= 0) {
            return 1F;
        }
        float screenLong = Math.max(KGTools.scWidth, KGTools.scHeight);
        float screenShort = Math.min(KGTools.scWidth, KGTools.scHeight);
        float designLong = Math.max(designSize[0], designSize[1]);
        float designShort = Math.min(designSize[0], designSize[1]);
        if (designShort <= 0) {
            return 1F;
        }
        return Math.min(screenLong / designLong, screenShort / designShort);
    }

    private static void readScreenSize() {
        Activity activity = KGTools.getActivity();
        Context context = activity != null ? activity : KGTools.getAppContext();
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            KGTools.scWidth = dm.widthPixels;
            KGTools.scHeight = dm.heightPixels;
        }
    }

    /**
     * The string of that name in the SDK's language, or "" when there is none.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            KGLog.w(KGTools._TAG, "[UIUtil|getString]==> no string named " + name);
            return "";
        }
        return getLanguageContext(context).getString(id);
    }

    /**
     * The colour of that name, or 0 (transparent) when there is none.
     */
    public static int getColor(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        if (id == 0) {
            KGLog.w(KGTools._TAG, "[UIUtil|getColor]==> no color named " + name);
            return 0;
        }
        return context.getResources().getColor(id, null);
    }

    /**
     * A context configured for the "lang" property (a language tag such as "ja" or "zh-TW"); the
     * given context when no language is set.
     */
    public static Context getLanguageContext(Context context) {
        Object lang = KGTools.getProperties("lang");
        if (lang == null || TextUtils.isEmpty(lang.toString())) {
            return context;
        }
        SoftReference<Context> ref = sLanguageContextSoftRef;
        Context cached = ref == null ? null : ref.get();
        if (cached != null && CURRENT_LOCALE != null) {
            return cached;
        }
        Locale locale = Locale.forLanguageTag(lang.toString().replace('_', '-'));
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        Context languageContext = context.createConfigurationContext(configuration);
        CURRENT_LOCALE = locale;
        sLanguageContextSoftRef = new SoftReference<>(languageContext);
        return languageContext;
    }
}
