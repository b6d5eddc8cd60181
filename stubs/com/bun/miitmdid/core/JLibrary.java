// Stand-in for the MSA identifier SDK (device-id service of phone makers), which is not served
// here: it loads nothing.
package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {
    private JLibrary() {
    }

    public static void InitEntry(Context context) {
    }
}
