// Stand-in for the MSA identifier SDK: this machine has no phone maker's id service, so the
// listener hears at once that the device is not supported, and gets no supplier.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public final class MdidSdkHelper {
    /** Returned by InitSdk: no id service on this device. */
    public static final int RESULT_NOT_SUPPORTED = -1;

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isDebug, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return RESULT_NOT_SUPPORTED;
    }
}
