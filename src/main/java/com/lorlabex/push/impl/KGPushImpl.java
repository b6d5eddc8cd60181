/*
 * Supplies the FCM device push token for KGPush. getDevicePushToken initializes the default
 * FirebaseApp from the SDK's app context, then asks FirebaseMessaging for the token asynchronously
 * and passes it to the listener. Failures are only logged, so on a null app, an exception or a
 * failed task the listener is never called.
 */
package com.lorlabex.push.impl;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kg.sdk.push.fcm.Version;
import com.lorlabex.push.KGPush;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

public final class KGPushImpl extends KGPush {

    static {
        // Runs once, when the class is first loaded and before any instance exists.
        Version.print();
    }

    @Override
    protected void getDevicePushToken(OnPushTokenSuccessListener listener) {
        try {
            FirebaseApp firebaseApp = FirebaseApp.initializeApp(KGTools.getAppContext());
            // A null app means Firebase options could not be loaded, so the token request is
            // skipped with only a warning.
            if (firebaseApp == null) {
                KGLog.w("[sdk-log-push]", "[KGPushImpl|getDevicePushToken]==> FirebaseApp is null");
            } else {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // Without an executor this callback runs on the main thread; a failed task
                        // returns before the listener, so the caller gets no token and no error.
                        if (!task.isSuccessful()) {
                            KGLog.w("[sdk-log-push]", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        KGLog.i("[sdk-log-push]", "[KGPushImpl|getDevicePushToken|onSuccess]==> token: ", token);
                        listener.onToken(token);
                    }
                });
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log-push]", "[KGPushImpl|getDevicePushToken]==> firebaseApp init failed", e);
        }
    }
}
