/*
 * Logs this module's name, SDK version and gcid, all read from its BuildConfig, as one debug line.
 */
package kg.sdk.community;

import android.util.Log;

final public class Version {

    public static void print() {
        // Any Throwable is swallowed, so printing the version cannot fail the caller.
        try {
            String version = "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " +
                    BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID;
            Log.d("sdk-log-version", version);
        } catch (Throwable e) {
            //ignore
        }
    }
}
