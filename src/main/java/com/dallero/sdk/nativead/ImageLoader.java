/*
 * Every public method goes through load. load answers from the given LruCache when it can;
 * otherwise it fetches the bytes through AdManager.get on a new thread, decodes them, caches a
 * good bitmap under its URL and posts the result to the main thread. The icon, market icon and
 * banner methods differ only in that the banner method logs its shape. preload fills the cache
 * without a callback.
 */
package com.dallero.sdk.nativead;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.dallero.sdk.nativead.core.AdManager;
import com.dallero.sdk.nativead.internal.BitmapCallback;
import com.dallero.sdk.nativead.logging.SdkLog;

import java.util.List;

/**
 * Fetches and decodes images in the background into the shared cache; answers on the main thread,
 * with null when an image could not be had.
 */
public class ImageLoader {
    private final LruCache<String, Bitmap> cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(LruCache<String, Bitmap> cache) {
        this.cache = cache;
    }

    public void preload(List<String> urls) {
        for (String url : urls) {
            load(url, null);
        }
    }

    public void loadIcon(String url, BitmapCallback callback) {
        load(url, callback);
    }

    public void loadMarketIcon(String url, BitmapCallback callback) {
        load(url, callback);
    }

    public void loadBanner(AspectRatio ratio, String url, BitmapCallback callback) {
        SdkLog.logDebug("Banner " + ratio + ": " + url);
        load(url, callback);
    }

    private void load(final String url, final BitmapCallback callback) {
        Bitmap cached = cache.get(url);
        // A cache hit answers synchronously on the calling thread, while a miss answers later on
        // the main thread.
        if (cached != null) {
            if (callback != null) {
                callback.onBitmapLoaded(cached);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fetch failure, a decode exception, or bytes that decodeByteArray cannot read
                // all leave the bitmap null.
                Bitmap bitmap = null;
                try {
                    byte[] data = AdManager.get(url);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    SdkLog.logDebug("Image " + url + " failed: " + e);
                }
                if (bitmap != null) {
                    // Only successful bitmaps are cached, so a failed URL is fetched again the
                    // next time it is requested.
                    cache.put(url, bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onBitmapLoaded(result);
                        }
                    }
                });
            }
        }).start();
    }
}
