/*
 * Handles Firebase Cloud Messaging callbacks. Each new registration token is logged and passed to
 * KGPush.helper.refreshPushToken. Each incoming message's data map is logged and handed, with the
 * application context, to KGPushUtil.handleRemotePush.
 */
package com.lorlabex.push.impl;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorlabex.push.KGPush;
import com.lorlabex.push.KGPushUtil;
import com.lorlabex.tools.KGLog;

import java.util.Map;

public class KGFCMPushService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        KGLog.i("[sdk-log-push]", "[KGFCMPushService|onNewToken]==> token:", token);
        KGPush.helper.refreshPushToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only the data payload is forwarded; no other part of the RemoteMessage is read here.
        Map<String, String> data = message.getData();
        KGLog.i("[sdk-log-push]", "[KGFCMPushService|onMessageReceived]==> data: ", data);
        KGPushUtil.handleRemotePush(getApplicationContext(), data);
    }
}
