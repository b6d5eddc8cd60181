/*
 * Drives ImageImportActivity through its flows under Robolectric, starting it with an intent whose
 * extras set the mode, the output size, the Unity target, the upload url and token, and the prompt
 * texts. Per the tests, type 0 captures with the camera and type 1 picks from the gallery. Each
 * flow shows a permission dialog whose button requests permissions with request code 1, then
 * starts activities for result whose replies the tests feed back through receiveResult. The
 * outcome is reported to the Unity target or, in the last test, uploaded to a local HTTP server.
 * setUp clears FileProvider's static cache and tearDown clears UnityPlayer.currentActivity, so
 * state doesn't leak between tests.
 */
package com.lorlabex.imagepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class ImageImportActivityTest {

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots for the process; every test has new data dirs
        final Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, hence setAccessible and get(null) before clearing
        // the map.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        // The last test expects no Unity activity, so each test must leave this null.
        UnityPlayer.currentActivity = null;
    }

    private static ImageImportActivity start(int type, String url) {
        // Width 64 and height 32 reappear as the crop's outputX and outputY; "tk9" is checked in
        // the upload body, and "No permission" is checked as the denial toast.
        final Intent intent = new Intent().putExtra("type", type).putExtra("width", 64).putExtra("height", 32)
                .putExtra("gameobject", "Avatar").putExtra("function", "onImage").putExtra("url", url)
                .putExtra("token", "tk9").putExtra("language_permission_desc", "We need your photos")
                .putExtra("language_permission_failed", "No permission").putExtra("language_confirm", "OK");
        final ImageImportActivity activity = Robolectric.buildActivity(ImageImportActivity.class, intent).setup().get();
        // Idling shows the permission dialog before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The permission dialog is shown; its button asks the system for the permissions. */
    private static String[] confirmPermissionDialog(ImageImportActivity activity) {
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 is the one the tests later pass to onRequestPermissionsResult.
        assertEquals(1, request.requestCode);
        return request.requestedPermissions;
    }

    /**
     * Writes a real PNG of the given size into the file and returns that same file.
     */
    private static File png(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void captureAsksCameraCropsSavesAndSendsThePath() throws Exception {
        try (UnityMessages messages = new UnityMessages()) {
            final ImageImportActivity activity = start(0, null);
            // With a current activity set, results go to Unity, where messages records them by
            // function name.
            UnityPlayer.currentActivity = activity;
            final String[] asked = confirmPermissionDialog(activity);
            assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked);
            // The grant is simulated by calling the permission callback directly.
            activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
            shadowOf(Looper.getMainLooper()).idle();

            final Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            final Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera is given a FileProvider Uri under this authority to write into.
            assertEquals("com.lorlabex.sdk_importer_provider", output.getAuthority());
            // The capture result carries no data; the image is expected at the output Uri.
            shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

            final Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            // The crop size comes from the width and height extras.
            assertEquals(64, crop.getIntExtra("outputX", 0));
            assertEquals(32, crop.getIntExtra("outputY", 0));
            // this crop app writes the cropped image to the output Uri and returns no bitmap
            try (OutputStream out = activity.getContentResolver().openOutputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

            // the image read back from the output Uri is saved (Robolectric's bitmaps keep no pixels)
            final File saved = new File(messages.texts("onImage").get(0));
            assertTrue(saved.length() > 0);
            assertTrue(BitmapFactory.decodeFile(saved.getPath()).getWidth() > 0);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void refusedPickPermissionToastsAndSendsEmptyPath() {
        try (UnityMessages messages = new UnityMessages()) {
            final ImageImportActivity activity = start(1, null);
            UnityPlayer.currentActivity = activity;
            final String[] asked = confirmPermissionDialog(activity);
            assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked);
            // A denial shows the failure text as a toast, sends an empty path to "onImage" and
            // finishes, all without idling the looper.
            activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});

            assertEquals("No permission", ShadowToast.getTextOfLatestToast());
            assertEquals(Collections.singletonList(""), messages.texts("onImage"));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void pickWithoutCropPostsTheImageWhenUnityIsGone() throws Exception {
        final LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // Bound to loopback on a free port; the handler keeps each request body as ISO-8859-1, so
        // every byte maps to one char and binary parts can be searched as text.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            final Application app = RuntimeEnvironment.getApplication();
            // The permission is granted up front, so no dialog appears and the pick starts at
            // once.
            shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
            // this device has a gallery and no crop
            final ResolveInfo gallery = new ResolveInfo();
            gallery.activityInfo = new ActivityInfo();
            gallery.activityInfo.packageName = "com.example.gallery";
            gallery.activityInfo.name = "com.example.gallery.Pick";
            // Only ACTION_PICK on the images Uri resolves; with checkActivities on, intents
            // without a match, such as a crop, can't be started, which takes the flow down the
            // path without cropping.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
            shadowOf(app).checkActivities(true);
            // A url extra is given and UnityPlayer.currentActivity is left null, so the picked
            // image is posted to the server.
            final ImageImportActivity activity = start(1, "http://127.0.0.1:" + server.getAddress().getPort() + "/icon");
            final Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());

            final File picked = png(File.createTempFile("picked", ".png"), 10, 10);
            // The gallery's reply names the picked file through the intent's data Uri.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

            // The upload runs off the test thread, so the body is awaited for up to 60 seconds.
            final String body = posts.poll(60, TimeUnit.SECONDS);
            // The multipart body must carry the token field "tk9" and the text "uploadIcon".
            assertTrue(body, body.contains("name=\"token\"\r\n\r\ntk9\r\n") && body.contains("uploadIcon"));
            assertTrue(body.contains("name=\"icon\"; filename=\"icon.dat\""));
            // "PNG" appears because the PNG signature's bytes are copied into the icon part.
            assertTrue(body.contains("PNG"));
        } finally {
            server.stop(0);
        }
    }
}
