package com.lorlabex.push;

import com.lorlabex.push.impl.OnPushTokenSuccessListener;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

/**
 * The push layer. The push service's module supplies the implementation (KGPushImpl), created
 * by name so that this layer does not depend on it; helper is null when that module is absent.
 */
public abstract class KGPush {

    public static final KGPush helper = (KGPush) KGTools.create("com.lorlabex.push.impl.KGPushImpl");

    private String mPushToken;
    private OnPushTokenSuccessListener mListener;

    /** Fetches the device's token from the push service; only a success reaches the listener. */
    protected abstract void getDevicePushToken(OnPushTokenSuccessListener listener);

    /**
     * Asks for the device's push token. The listener gets it, and every token that replaces it
     * later (refreshPushToken).
     */
    public void requestPushToken(OnPushTokenSuccessListener listener) {
        mListener = listener;
        getDevicePushToken(this::refreshPushToken);
    }

    /** Takes a new token from the push service and hands it to the game's listener. */
    public void refreshPushToken(String token) {
        KGLog.i("[sdk-log-push]", "[KGPush|refreshPushToken]==> token: ", token);
        mPushToken = token;
        if (mListener != null) mListener.onToken(token);
    }

    /** @return the last token the push service gave, or null before the first one */
    public String getPushToken() {
        return mPushToken;
    }
}
