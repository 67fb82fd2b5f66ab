/*
 * Stores display options for an ad view: the banner aspect ratio and placeholder drawables for the
 * icon and the banner. Each getter fills in a default the first time it finds its field null:
 * AR1x1 for the ratio, and a flat light-grey rectangle for a placeholder. Defaults are cached. As
 * a result, the width and height passed on the first placeholder request fix its intrinsic size
 * for every later call.
 */
package com.dallero.sdk.nativead;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

import com.dallero.sdk.nativead.logging.SdkLog;

public class AdViewBindingOption {
    private AspectRatio aspectRatio = null;
    private Drawable iconPlaceHolder = null;
    private Drawable bannerPlaceHolder = null;

    public void setBannerAR(AspectRatio ar) {
        this.aspectRatio = ar;
    }

    public void setIconPlaceHolder(Drawable drawable) {
        this.iconPlaceHolder = drawable;
    }

    public void setBannerPlaceHolder(Drawable drawable) {
        this.bannerPlaceHolder = drawable;
    }

    public AspectRatio getBannerAR() {
        if (null == aspectRatio)
            aspectRatio = AspectRatio.AR1x1;

        return aspectRatio;
    }

    /**
     * Later width and height values are ignored once a placeholder exists, whether it was set or
     * created.
     */
    public Drawable getIconPlaceHolder(int width, int height) {
        if (null == iconPlaceHolder) {
            iconPlaceHolder = createPlaceHolder(width, height);
        }
        return iconPlaceHolder;
    }

    public Drawable getBannerPlaceHolder(int width, int height) {
        if (null == bannerPlaceHolder) {
            bannerPlaceHolder = createPlaceHolder(width, height);
        }
        return bannerPlaceHolder;
    }

    /**
     * A ShapeDrawable with no shape draws a plain rectangle. The intrinsic size is what
     * wrap_content views measure against.
     */
    private Drawable createPlaceHolder(int width, int height) {
        SdkLog.logDebug("Requested with width:" + width + ",height:" + height);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(height);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        drawable.getPaint().setColor(Color.parseColor("#d0d0d0"));
        return drawable;
    }
}
