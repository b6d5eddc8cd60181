/*
 * Logs the privacy module's name, SDK version and gcid from BuildConfig at debug level, swallowing
 * any Throwable.
 */
package kg.sdk.privacy;

import android.util.Log;

final public class Version {

    public static void print() {
        try {
            // Here sdkVersion reads 25.5.0, while the other modules' BuildConfig classes report
            // 24.8.0.
            String version = "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " +
                    BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID;
            Log.d("sdk-log-version", version);
        } catch (Throwable e) {
            //ignore
        }
    }
}
