/*
 * Each call to into reads and decodes the asset again on the calling thread; nothing is cached
 * between requests. Request is a one-shot builder: load fixes the url, and the two flag methods
 * can only turn their flag on. Any failure, whether the url is unsupported, the asset is missing
 * or the bytes are not an image, is logged and leaves the view unchanged.
 */
package com.obterex.sdk.img_loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.milavia.sdk.base.log.FunLog;

import java.io.InputStream;

/**
 * Loads the SDK's images from the app's assets ({@code android_asset://dir/file.png}) into views.
 * An ImageView gets the image as its content; with asDrawable any other view gets it as its
 * background. autoMirrored flips the image in right-to-left layouts.
 */
public class ImgLoader {
    private static final String ASSET_SCHEME = "android_asset://";

    public static Request load(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;
        private boolean asDrawable;
        private boolean autoMirrored;

        private Request(String url) {
            this.url = url;
        }

        public Request asDrawable() {
            asDrawable = true;
            return this;
        }

        public Request autoMirrored() {
            autoMirrored = true;
            return this;
        }

        /**
         * A null view or a failed decode returns without touching the view. A view that is not an
         * ImageView, with asDrawable unset, still has its image decoded but never gets it.
         */
        public void into(View view) {
            if (view == null) {
                return;
            }
            Drawable drawable = decode(view.getContext());
            if (drawable == null) {
                return;
            }
            // Set on every drawable, so without autoMirrored the flag is explicitly false.
            drawable.setAutoMirrored(autoMirrored);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(drawable);
            } else if (asDrawable) {
                view.setBackground(drawable);
            }
        }

        private Drawable decode(Context context) {
            // Only the asset scheme is accepted; a null or any other url logs a warning and yields
            // null.
            if (url == null || !url.startsWith(ASSET_SCHEME)) {
                FunLog.w("[ImgLoader] unsupported url: " + url);
                return null;
            }
            try (InputStream in = context.getAssets().open(url.substring(ASSET_SCHEME.length()))) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // BitmapFactory returns null for bytes it cannot decode, which becomes a null
                // drawable here instead of an exception.
                return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
            } catch (Throwable e) {
                FunLog.w("[ImgLoader] load failed: " + url, e);
                return null;
            }
        }
    }
}
