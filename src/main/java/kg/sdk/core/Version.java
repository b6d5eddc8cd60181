/*
 * Writes one debug log line with the core module's name, SDK version and gcid from BuildConfig.
 */
package kg.sdk.core;

import android.util.Log;

final public class Version {

    public static void print() {
        try {
            // Yields, for example, module: sdk-core; sdkVersion: 24.8.0; gcid: followed by the
            // GCID constant.
            String version = "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " +
                    BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID;
            Log.d("sdk-log-version", version);
        } catch (Throwable e) {
            //ignore
        }
    }
}
