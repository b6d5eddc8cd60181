/*
 * Checks that push tokens and incoming messages delivered to the FCM service reach the SDK, by
 * starting the service with the intents Firebase would send and reading the results under
 * Robolectric. Token tests collect each token the helper hands to its listener, so the list order
 * shows which event produced which token. Message tests count the notifications posted to the
 * shadowed NotificationManager.
 */
package com.lorlabex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.lorlabex.push.impl.KGFCMPushService;
import com.lorlabex.tools.KGTools;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KGPushTest {

    /**
     * Creating the service and running one start command makes it handle the intent as a real
     * delivery would; flags 0 and startId 1 are the values used for every delivery here.
     */
    private static void deliver(Intent intent) {
        Robolectric.buildService(KGFCMPushService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void deviceTokenThenNewTokenReachTheListener() {
        // The tools context goes in before the helper is used, since the token request below runs
        // under it.
        KGTools.setContext(RuntimeEnvironment.getApplication());
        final List<String> tokens = new ArrayList<>();
        // The listener must get the first token before this call returns: the next line expects
        // exactly one entry, a 64-character lowercase hex string.
        KGPush.helper.requestPushToken(tokens::add);
        assertEquals(1, tokens.size());
        assertTrue(tokens.get(0), tokens.get(0).matches("[0-9a-f]{64}"));

        // A new-token event sent through the service goes to the listener registered above, so the
        // list grows to two and the helper's stored token is replaced.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "rotated"));
        assertEquals("rotated", tokens.get(1));
        assertEquals("rotated", KGPush.helper.getPushToken());
    }

    @Test
    public void receivedMessageBecomesNotification() {
        final Application app = RuntimeEnvironment.getApplication();
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The title and body extras must become the notification's title and text.
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("title", "Siege").putExtra("body", "Your city is attacked"));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        final Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Siege", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your city is attacked", notification.extras.getString(Notification.EXTRA_TEXT));

        // a data message without title and body shows nothing
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("sync", "1"));
        // The count is still one, so the second delivery posted nothing.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }
}
