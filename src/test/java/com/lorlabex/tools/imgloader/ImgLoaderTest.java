/*
 * Checks that ImgLoader decodes a PNG shipped in the app's assets, or the same bytes served over
 * HTTP, and puts it into an ImageView's drawable or a view's background at the size asked for. The
 * asset cases are checked right after into() returns, with no looper pumping, so they expect the
 * work to be done within that call. The HTTP case runs a loopback server and pumps the main looper
 * until a drawable shows up.
 */
package com.lorlabex.tools.imgloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ImgLoaderTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A png that the app ships, as an assets path. */
    private static String shippedPng() throws Exception {
        // A relative File resolves against the working directory, so the tests must run from the
        // module root.
        Path assets = new File("src/main/assets").toPath();
        try (Stream<Path> files = Files.walk(assets)) {
            // Sorting makes every run pick the same file whatever order the walk yields;
            // orElseThrow fails the test when the assets hold no PNG.
            Path png = files.filter(p -> p.toString().endsWith(".png")).sorted().findFirst().orElseThrow();
            // Relativizing and swapping the separator gives an assets path such as "dir/x.png" on
            // any platform.
            return assets.relativize(png).toString().replace(File.separatorChar, '/');
        }
    }

    @Test
    public void assetGoesIntoAnImageViewOrABackgroundAtItsSize() throws Exception {
        String path = "android_asset://" + shippedPng();

        ImageView image = new ImageView(activity);
        ImgLoader.load(path).skipMemoryCache().asBitmap().size(10, 12).into(image);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(10, bitmap.getWidth());
        assertEquals(12, bitmap.getHeight());

        TextView button = new TextView(activity);
        // With one number only the width is checked, 7 here.
        ImgLoader.load(path).asDrawable().size(7).into(button);
        assertEquals(7, ((BitmapDrawable) button.getBackground()).getBitmap().getWidth());

        ImageView missing = new ImageView(activity);
        // A missing asset is expected to leave the view empty rather than throw.
        ImgLoader.load("android_asset://no-such/x.png").into(missing);
        assertNull(missing.getDrawable());
    }

    @Test
    public void httpImageArrivesOnTheUiThread() throws Exception {
        byte[] png = Files.readAllBytes(new File("src/main/assets", shippedPng()).toPath());
        // Port 0 lets the system pick a free port, which is read back through getAddress() to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        try {
            ImageView image = new ImageView(activity);
            ImgLoader.load("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png").size(5).into(image);
            // Up to 500 rounds of 10 ms, about 5 s; idling the paused main looper runs what the
            // loader posted there, and the loop stops as soon as a drawable is set.
            for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull(image.getDrawable());
            assertTrue(image.getDrawable() instanceof BitmapDrawable);
            // size(5) with one number is expected to set the height as well.
            assertEquals(5, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
