/*
 * Logs one debug line under tag CI_Version, built from this package's BuildConfig version, commit
 * id and build time.
 */
package com.lorlabex.payment.google;

import android.util.Log;

public final class Version {
    public static void print() {
        Log.d("CI_Version", "KG SDK lib:com.lorlabex.payment.google," + "Version:" + BuildConfig.ciSDKVersion + "," + "commitId:" + BuildConfig.ciGitCommitId + "," + "buildTime:" + BuildConfig.ciBuildTime);
    }
}
