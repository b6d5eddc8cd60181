/*
 * Keeps the app's chosen language as static state. init maps a language code to a Locale on the UI
 * thread and sets the window's layout direction. When that locale differs from the activity's
 * current one, it builds a localized Context and stores it with the locale. getLocale,
 * getLocaleLang and getContext read that stored state, falling back to the device default locale
 * before init has changed anything. isLTR combines the stored direction with the current
 * activity's content view, and the isGlobal flag is stored here for other classes.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.Locale;

/**
 * 支持多种语言代码:
 * 简体中文：使用zh-cn;
 * 繁体中文：使用zh-tw;
 * 印尼语：id 对应 Locale 的 in；
 * 马来语：my 与 ms 均对应 ms；
 */
public class FunLanguageUtils {
    /**
     * Localized context from the last applied change; null until init switches the locale.
     */
    private static Context context;
    private static Locale locale;
    /**
     * Updated by init on API 17 and above only.
     */
    private static boolean isLTR = true;
    /**
     * Read at class initialisation by FunHttpReTryHelper, so it must be set before that class
     * loads.
     */
    private static Boolean isGlobal = false;
    public static Context getContext() {
        return context;
    }

    public static Locale getLocale() {
        return locale == null ? Locale.getDefault() : locale;
    }

    /**
     * 返回语言代码：简体中文为 zh-cn，繁体中文为 zh-tw，印尼语为 id
     */
    public static String getLocaleLang() {
        Locale locale = getLocale();
        if (locale != null) {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            // Examples: zh_CN gives "zh-cn", while zh_TW, zh_HK or zh with no country all give
            // "zh-tw".
            if (language.contains("zh")) {
                if (country.equals("CN")) {
                    language = "zh-cn";
                } else {
                    language = "zh-tw";
                }
            }
            // Java reports Indonesian with the legacy code "in"; it is returned as "id".
            if ("in".equals(language)) {
                language = "id";
            }
            return language;
        }
        return "";
    }

    //仅当设置的语言与当前界面都为从右到左时返回 false
    public static boolean isLTR(){
        boolean isLtr = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Activity activity  = FunSdk.getActivity();
            // A null activity counts as left-to-right (1).
            int contentLtr = activity!=null&&activity.findViewById(android.R.id.content)
                    .getLayoutDirection()==View.LAYOUT_DIRECTION_RTL?0:1;
            // Example: after init with "ar" and a right-to-left content view, both tests fail and
            // false is returned; if either side is left-to-right the result is true.
            if(isLTR || contentLtr!=0){
                isLtr = true;
            }else{
                isLtr =  false;
            }
        }
        return isLtr;
    }
    /**
     * 改变app语言。
     */
    public static void init(final Activity activity, final String langCode) {
        // A null or empty code leaves everything unchanged.
        if (TextUtils.isEmpty(langCode)) {
            return;
        }

        ThreadUtil.runOnUI(() -> {
            Locale desLocale = getLocaleByLangCode(langCode);
            if (desLocale == null) {
                return;
            }
            //设置布局方向
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Compared against the raw code, so only lowercase "ar" selects right-to-left. The
                // direction is applied before the unchanged-locale check below, so it is set even
                // when the locale needs no change.
                int layoutDirection = "ar".equals(langCode) ?
                        View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
                activity.getWindow().getDecorView().setLayoutDirection(layoutDirection);
                isLTR = layoutDirection == View.LAYOUT_DIRECTION_LTR;
            }

            // Works on a copy so the activity's own configuration object is not modified.
            Configuration config = new Configuration(activity.getResources().getConfiguration());
            Locale currentLocale = null;
            // On API 24 and above the primary locale is the first in the list; otherwise the older
            // locale field is used.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = config.getLocales();
                if(localeList.size() > 0) {
                    currentLocale = localeList.get(0);

                }
            }
            if(currentLocale == null) {
                currentLocale = config.locale;
            }

            // Example: langCode "en" gives Locale.ENGLISH with country "", so a device on en_US
            // still differs and the change proceeds.
            if(currentLocale != null && toLowerCase(desLocale.getLanguage())
                    .equals(toLowerCase(currentLocale.getLanguage()))
                    && desLocale.getCountry().equals(currentLocale.getCountry())) {
                return;
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocales(new LocaleList(desLocale));
                config.setLocale(desLocale);

            }else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(desLocale);

                }else {
                    config.locale = desLocale;
                }
            }
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // The new context holds the localized configuration while the activity's
                    // resources keep theirs, so localized lookups must go through getContext.
                    Context localizedContext = activity.createConfigurationContext(config);
                    saveContext(localizedContext, desLocale);
                }else {
                    // Before API 17 the activity's resources are updated in place and the activity
                    // itself is stored.
                    activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
                    saveContext(activity, desLocale);
                }

            } catch (Exception e) {
                FunLog.e("FunLanguageUtils","changeLang Exception=> ",e);
            }


        });

    }
    private static void saveContext(Context context, Locale locale) {
        FunLanguageUtils.context = context;
        FunLanguageUtils.locale = locale;
    }

    /**
     * Null or empty input is returned as is; Locale.ENGLISH keeps lowercasing independent of the
     * device locale.
     */
    private static String toLowerCase(String string) {
        if(!TextUtils.isEmpty(string)) {
            string = string.toLowerCase(Locale.ENGLISH);
        }
        return string;
    }

    /**
     * Matches case-insensitively and accepts both - and _ for Chinese. "my" and "ms" both give
     * Malay, "id" gives the Java code "in", and any other code becomes a language-only Locale,
     * e.g. "pt" yields Locale("pt").
     */
    private static Locale getLocaleByLangCode(String langCode) {
        if(langCode == null) {
            return Locale.getDefault();
        }
        switch(langCode.toLowerCase(Locale.ENGLISH)) {
            case "en":
                return Locale.ENGLISH;
            case "zh-tw":
            case "zh_tw":
                return Locale.TRADITIONAL_CHINESE;
            case "zh":
            case "zh-cn":
            case "zh_cn":
                return Locale.SIMPLIFIED_CHINESE;
            case "ko":
                return Locale.KOREAN;
            case "ja":
                return Locale.JAPANESE;
            case "fr":
                return Locale.FRENCH;
            case "de":
                return Locale.GERMAN;
            case "es":
                return new Locale("es");
            case "it":
                return Locale.ITALIAN;
            case "my":
            case "ms":
                return new Locale("ms");
            case "id":
                return new Locale("in");
            default:
                try {
                    return new Locale(langCode);
                } catch (Exception ex) {
                    return Locale.getDefault();
                }
        }
    }

    /**
     * False until setAPPGlobal is called.
     */
    public static Boolean isAPPGlobal() {
        return isGlobal;
    }


    public static void setAPPGlobal(Boolean global) {
        isGlobal = global;
    }
}
