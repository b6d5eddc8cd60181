/*
 * Loads a bitmap from an asset, a url or a file and shows it on a view, with one size-keyed memory
 * cache shared by all loads. load starts a builder whose options are set by chaining. into checks
 * the cache, then decodes on the calling thread for assets and files, or on a background thread
 * for urls, posting the result to the UI thread. decode opens the source, scales it to the asked
 * size and caches it; show puts the bitmap in an ImageView or sets it as the view's background.
 */
package com.lorlabex.tools.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image into a view, chained as ImgLoader.load(path)...into(view). A path is
 * "android_asset://dir/file.png" (the app's assets, read at once), "http://" or "https://"
 * (downloaded on a background thread, then set on the UI thread), or a file path.
 * asBitmap puts the image in an ImageView; asDrawable sets it as the view's background (the
 * default for views that are not ImageViews). size scales it; decoded images stay in a memory
 * cache unless skipMemoryCache.
 */
public final class ImgLoader {

    private static final String TAG = "[sdk-log-imgloader]";
    private static final String ASSET = "android_asset://";
    /**
     * Capacity is 8 MiB counted in bitmap bytes, so a 512x512 ARGB_8888 bitmap, at 1 MiB, takes an
     * eighth of it.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final String mPath;
    private boolean mSkipMemoryCache;
    private boolean mAsDrawable;
    private int mWidth;
    private int mHeight;

    private ImgLoader(String path) {
        mPath = path;
    }

    public static ImgLoader load(String path) {
        return new ImgLoader(path);
    }

    public ImgLoader skipMemoryCache() {
        mSkipMemoryCache = true;
        return this;
    }

    public ImgLoader asDrawable() {
        mAsDrawable = true;
        return this;
    }

    public ImgLoader asBitmap() {
        mAsDrawable = false;
        return this;
    }

    /**
     * Square size in pixels.
     */
    public ImgLoader size(int size) {
        return size(size, size);
    }

    /**
     * Size in pixels; 0 or less keeps the image's own size.
     */
    public ImgLoader size(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    public void into(final View view) {
        if (view == null || mPath == null) {
            return;
        }
        // The key joins path and asked size, so one image at two sizes is cached twice: "a.png"
        // with size(64) is "a.png@64x64", and with no size it is "a.png@0x0".
        final String key = mPath + "@" + mWidth + "x" + mHeight;
        // A cache hit is shown at once on the calling thread, whatever kind of path it came from.
        Bitmap cached = mSkipMemoryCache ? null : CACHE.get(key);
        if (cached != null) {
            show(view, cached);
        } else if (mPath.startsWith("http://") || mPath.startsWith("https://")) {
            // The context is read before leaving the calling thread; the view is touched only if
            // decode returns a bitmap, so on failure it keeps what it showed.
            final Context context = view.getContext();
            ThreadUtil.exec(() -> {
                final Bitmap bitmap = decode(context, key);
                if (bitmap != null) {
                    ThreadUtil.runOnUI(() -> show(view, bitmap));
                }
            });
        } else {
            // Assets and files are read and decoded on the calling thread.
            Bitmap bitmap = decode(view.getContext(), key);
            if (bitmap != null) {
                show(view, bitmap);
            }
        }
    }

    private Bitmap decode(Context context, String key) {
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            if (mPath.startsWith(ASSET)) {
                in = context.getAssets().open(mPath.substring(ASSET.length()));
            } else if (mPath.startsWith("http://") || mPath.startsWith("https://")) {
                conn = (HttpURLConnection) new URL(mPath).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                in = conn.getInputStream();
            } else {
                in = new FileInputStream(new File(mPath.startsWith("file://") ? mPath.substring(7) : mPath));
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                KGLog.w(TAG, "[ImgLoader|decode]==> not an image: " + mPath);
                return null;
            }
            // Scales only when both sides are positive and differ from the decoded size; size(100,
            // 0) caches under "100x0" but keeps the image's own size.
            if (mWidth > 0 && mHeight > 0 && (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
            }
            if (!mSkipMemoryCache) {
                // The scaled bitmap is cached, so it matches the size in its key.
                CACHE.put(key, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            KGLog.w(TAG, "[ImgLoader|decode]==> load failed: " + mPath, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void show(View view, Bitmap bitmap) {
        // With asDrawable, or on any view that is not an ImageView, the bitmap becomes the
        // background.
        if (!mAsDrawable && view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
