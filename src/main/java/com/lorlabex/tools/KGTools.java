/*
 * Static utility hub for the SDK. It holds the current Activity, the application context, the
 * package name and a lazily created property map, all of which other helpers read.
 * setCurrentActivity must run before showKGView(View), exitApp or sendEmail, since these use
 * getActivity(). It also covers MD5/SHA hex digests, stream and WebView teardown, reflection
 * lookups, email intents, and app label, version and signing-certificate queries.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import com.lorlabex.tools.widget.KGWebView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import com.kg.sdk.tools.Version;

public class KGTools {
    
    private static Context appContext;
    private static Activity currentActivity;
    /**
     * Created on first write; getProperties and removeProperties return null until then.
     */
    private static ArrayMap<String, Object> properties;
    private static String defAppName;
    /**
     * Set by init on every call, but by setCurrentActivity only while still null.
     */
    public static String pkgName;
    static int scWidth, scHeight;
    public static final String _TAG = "[sdk-log-tools]";
    
    static {
        // Runs once when the class is first loaded.
        Version.print();
    }

    public static Activity getActivity() {
        return currentActivity;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setCurrentActivity(Activity activity) {
        KGTools.currentActivity = activity;
        // The application context is taken from each new activity, so it tracks the latest one
        // passed in.
        KGTools.appContext = activity.getApplicationContext();
        if (KGTools.pkgName == null) {
            KGTools.pkgName = activity.getPackageName();
        }
    }
    public static void setContext(Context context) {
        KGTools.appContext = context.getApplicationContext();
    }

    public static void init(Context context, String lang) {
	    init(context);
	    setLang(lang);
    }

    public static void init(Context context) {
    	pkgName = context.getPackageName();
    }

    public static void setLang(String lang) {
        if (properties == null)
            properties = new ArrayMap<>();
        properties.put("lang", lang);
        // Clearing UIUtil's cached locale and language context forces the next lookup to rebuild
        // them with the new "lang".
        UIUtil.CURRENT_LOCALE = null;
        UIUtil.sLanguageContextSoftRef = null;
    }

    public static void setProperties(String fieldName, Object value) {
        if (properties == null)
            properties = new ArrayMap<>();
        KGTools.properties.put(fieldName, value);
    }

    public static Object getProperties(String fieldName) {
        return KGTools.properties == null ? null : properties.get(fieldName);
    }

    public static Object removeProperties(String fieldName) {
        return KGTools.properties == null ? null : properties.remove(fieldName);
    }
    
    public static String md5(String value) {
	    // Null or empty input gives "" without hashing.
	    if (TextUtils.isEmpty(value)) {
		    return "";
	    }
	    try {
		    MessageDigest digest = MessageDigest.getInstance("MD5");
		    return bytes2HexStr(digest.digest(value.getBytes(StandardCharsets.UTF_8)));
	    } catch (NoSuchAlgorithmException e) {
		    KGLog.w(_TAG, "[KGTools|md5]==> create md5 failed: " + value, e);
	    }
	    // Reached only when MD5 is unavailable, and then the input comes back unhashed.
	    return value;
    }

	public static String md5(File f) {
		byte[] buffer = new byte[1024];
		int len;
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Reads in 1 KB chunks so large files are hashed without loading them whole.
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return bytes2HexStr(digest.digest());
		} catch (Exception e) {
			KGLog.w(_TAG, "[KGTools|md5]==> The build file md5 failed", e);
		} finally {
			closeIO(in);
		}
		// Any read or digest failure gives "", and the stream is still closed in finally.
		return "";
	}

    public static String hash(String algorithm, String value) {

        return hash(algorithm, value.getBytes(StandardCharsets.UTF_8));
    }

    public static String hash(String algorithm, byte[] bytes) {

        try {

            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(bytes);

            return bytes2HexStr(digest.digest());

        } catch (NoSuchAlgorithmException e) {
            KGLog.w(_TAG, "[KGTools|hash] calculate fai; algorithm: " + algorithm, e);
        }

        // An unknown algorithm name gives "" instead of throwing.
        return "";
    }
    
    private static final String HEX_DIGITS = "0123456789abcdef";

    public static String bytes2HexStr(byte[] bytes) {

        StringBuilder sb = new StringBuilder(bytes.length << 1);
        for (byte value : bytes) {
            // Two lowercase hex digits per byte, high nibble first. The & 0xf masks the sign
            // extension, so byte 0xA5 (-91) gives (-91>>4)&0xf = 10 → 'a' and -91&0xf = 5 → "a5".
            sb.append(HEX_DIGITS.charAt((value >> 4) & 0xf)).append(HEX_DIGITS.charAt(value & 0xf));
        }
        return sb.toString();
    }
    
    public static KGWebView destroyWebView(ViewGroup root, KGWebView webView) {
        try {
            if (root != null) {
                // Both teardowns are handed to ThreadUtil.runOnUI, so they may complete after this
                // method returns.
                ThreadUtil.runOnUI(root::removeAllViews);
            }
            if (webView != null) {
                ThreadUtil.runOnUI(() -> {
                    webView.stopLoading();
                    webView.onPause();
                    webView.clearHistory();
                    webView.destroyDrawingCache();
                    webView.removeAllViews();
                    webView.destroy();
                });
            }
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGTools | destroyWebView] ==> destroy webview failed", e);
        }
        // Always null, which lets a caller write webView = destroyWebView(root, webView) to drop
        // its reference.
        return null;
    }

    public static ViewGroup getActivityContentView(Activity act) {
        return act.findViewById(android.R.id.content);
    }

    public static void closeRes(AutoCloseable... closeables) {

        try {

            // Skips a null varargs array; null entries are skipped inside the loop.
            if (closeables == null) {
                return;
            }

            for (AutoCloseable res : closeables) {

                if (res != null) {
                    res.close();
                }
            }

        } catch (Throwable e) {
            Log.w(_TAG, "[KGTools|closeRes]==> close resource failed", e);
        }
    }

    public static void closeIO(Closeable... closeables) {

        try {

            if (closeables == null) {
                return;
            }

            for (Closeable io : closeables) {
                if (io != null) {
                    io.close();
                }
            }

        } catch (IOException e) {
            KGLog.w(_TAG, "[KGTools|closeIO]==> close stream failed", e);
        }
    }

	@Deprecated
    public static String getResPrefix(String gameId) {

        String prefix;
        // Switching on a null id throws NullPointerException. The listed ids map to "gog__" and
        // every other id to "koa__".
        switch (gameId) {
            case "2064":
            case "2065":
            case "2067":
            case "2070":
            case "2071":
                prefix = "gog__";
                break;
            default:
                prefix = "koa__";
                break;
        }

        return prefix;
    }

	@Deprecated
	public static void showKGView(Activity activity, View view) {

		if (activity == null || view == null) {
			return;
		}

		boolean isNewParam = false;
		ViewGroup contentView = getActivityContentView(activity);
		ViewGroup.LayoutParams vgParam = view.getLayoutParams();

		if (vgParam == null) {
			vgParam = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			isNewParam = true;
		}

		// Existing params are changed in place to MATCH_PARENT, so the view's own LayoutParams
		// object is altered.
		if (!isNewParam) {
			vgParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
			vgParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}

		contentView.addView(view, vgParam);
	}

	public static void showKGView(View view) {

		Activity activity = getActivity();
		if (activity == null || view == null) {
			return;
		}

		ViewGroup contentView = getActivityContentView(activity);
		ViewGroup.LayoutParams vgParam = view.getLayoutParams();

		// Unlike the deprecated overload, existing params are kept as they are, and only a view
		// with none gets full-screen params.
		if (vgParam == null) {
			vgParam = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		contentView.addView(view, vgParam);
	}

    @Deprecated
    public static void resetAndRecycle(Context context) {
    }

    public static Object getField(String className, String fieldName) {
        try {
            Class<?> clz = Class.forName(className);
            // Works only for public fields, via getField, and reads them statically with
            // get(null). Any failure, including a missing class, returns null.
            return clz.getField(fieldName).get(null);
        } catch (Throwable e) {
            KGLog.w(_TAG, "[KGTools|getField]==> getField failed: className=" + className + " ;fieldName=" + fieldName, e);
        }
        return null;
    }

    public static Object create(String className) {
        try {
            Class<?> clz = Class.forName(className);
            // Needs an accessible no-argument constructor; any failure is logged and gives null.
            return clz.newInstance();
        } catch (Throwable e) {
            KGLog.w(_TAG, "[KGTools|create]==> create instance failed: " + className, e);
        }
        return null;
    }

    public static void exitApp() {
        // Finishes the current activity, then kills the process and exits the JVM. getActivity()
        // must be set.
        getActivity().finish();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    public static boolean sendEmail(String emails, String subject, String content) {

        // The emails argument is JSON array text, and each element is cast to String.
        List<?> emailList = JsonUtil.toList(JsonUtil.buildJSONArray(emails));
        final String[] tos = new String[emailList.size()];
        for (int i = 0; i < emailList.size(); i++) {
            tos[i] = (String) emailList.get(i);
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Turns literal backslash-n sequences into real line breaks.
        intent.putExtra(Intent.EXTRA_TEXT, content.replace("\\n", "\n"));

        try {
            getActivity().startActivity(intent);
            return true;
        } catch (Throwable e) {
            KGLog.w(_TAG, "[KGTools|sendEmail]==> sendEmail failed!", e);
            // Returns false when no activity can handle the intent or the launch otherwise throws.
            return false;
        }
    }

    public static String getAppName(Context context) {
        try {
            int labelRes = context.getApplicationInfo().labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDefAppName(Context context) {
        if (defAppName != null) {
            return defAppName;
        }
        try {
            Configuration configuration = new Configuration();
            // A null locale makes the new Resources resolve the label from default resources
            // instead of the localized ones.
            configuration.locale = null;
            Resources resources = new Resources(context.getResources().getAssets(), context.getResources().getDisplayMetrics(), configuration);
            defAppName = resources.getString(context.getApplicationInfo().labelRes);
            // Cached only after success, so a failure returns null and the lookup is retried next
            // call.
            return defAppName;
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeStaticMethod(String className, String methodName, Class[] parameterTypes, Object... args) throws ClassNotFoundException,
            NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        Class<?> cls = Class.forName(className);

        // Passes a null receiver, so the target must be a public static method found by getMethod.
        return invokeMethod(cls, methodName, null, parameterTypes, args);
    }

    private static Object invokeMethod(Class cls, String methodName, Object obj, Class[] parameterTypes, Object... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        Method m = cls.getMethod(methodName, parameterTypes);

        return m.invoke(obj, args);
    }

    public static String getSignature(Context context, String n) {

        try {

            Signature[] signatures;
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo info = pi.signingInfo;
                // On API 28 and later, multiple signers use the current APK signers, and a single
                // signer uses its certificate history.
                if (info.hasMultipleSigners()) {
                    signatures = info.getApkContentsSigners();
                } else {
                    signatures = info.getSigningCertificateHistory();
                }

            } else {
                PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                signatures = pi.signatures;
            }


            if (signatures.length > 0) {
                // Only the first certificate is hashed, as lowercase SHA-1 hex. With no signature,
                // or on any error, the result is "".
                return hash("SHA-1", signatures[0].toByteArray());
            }

        } catch (Throwable e) {
            Log.e(KGTools._TAG, "KGTools.getSignature fail", e);
        }

        return "";
    }

    public static long versionCode(Context context) {

        long vc;

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // API 28 and later report the full long version code; older releases give the int
                // versionCode. Failure gives -1.
                return pi.getLongVersionCode();
            } else {
                vc = pi.versionCode;
            }
        } catch (Throwable e) {
            Log.e(KGTools._TAG, "KGTools.versionCode get fail", e);
            vc = -1;
        }

        return vc;
    }

    public static String versionName(Context context) {

        String versionName;

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Throwable e) {
            Log.e(KGTools._TAG, "KGTools.versionName get fail", e);
            // On failure the literal string "Null" is returned, not null.
            versionName = "Null";
        }

        return versionName;
    }
}
