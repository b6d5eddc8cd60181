/*
 * Emits the help center module's name, SDK version and gcid from BuildConfig as a single debug log
 * entry.
 */
package kg.sdk.help_center;

import android.util.Log;

final public class Version {

    public static void print() {
        try {
            String version = "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " +
                    BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID;
            // Every Version class shown logs under this same tag, so one log filter lists all
            // modules together.
            Log.d("sdk-log-version", version);
        } catch (Throwable e) {
            //ignore
        }
    }
}
