package com.lorlabex.tools;

import android.content.pm.PackageManager;

/**
 * Receives the activity's permission results (KGLifecycleUnityPlayerActivity hands them on).
 */
public final class KGPermissions {

    /**
     * Logs each permission with whether it was granted.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            KGLog.d(KGTools._TAG, "[KGPermissions|onRequestPermissionsResult]==> requestCode: " + requestCode
                    + ", " + permissions[i] + " granted: " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
    }
}
