/*
 * Logs one fixed debug line of module build identifiers, swallowing any Throwable so printing
 * never fails the caller.
 */
package com.kg.sdk.tools;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            Log.d("sdk-log-version",
                    "module: sdk-tools; dwVersion: 24.3.0; sdkVersion: 3.0.0; gcid: c64b7938d71ef7bafbe7659eaa29f2510db0f1d9");
        } catch (Throwable ignored) {
        }
    }
}
