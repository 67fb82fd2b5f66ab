package com.dallero.sdk.nativead.view;

import android.graphics.Rect;
import android.view.View;

public final class VisibilityHelper {
    private VisibilityHelper() {
    }

    /**
     * True when the view is shown in an attached window, at least half of it is on screen and the
     * app is in front.
     */
    public static boolean isVisible(View view) {
        Rect rect = new Rect();
        if (!LifecycleTracker.isAppInFront() || !view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        long total = (long) view.getWidth() * view.getHeight();
        return total > 0 && 2L * rect.width() * rect.height() >= total;
    }
}
