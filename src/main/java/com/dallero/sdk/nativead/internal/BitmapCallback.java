package com.dallero.sdk.nativead.internal;

import android.graphics.Bitmap;

/**
 * Gets a loaded image on the main thread, or null when it could not be loaded.
 */
public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
