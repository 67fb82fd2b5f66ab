/*
 * Holds the ad layout resource, the id of the ad view inside that layout, the view binding and a
 * badge position for the recycler adapter, which reads them when it creates and prepares ad view
 * holders.
 */
package com.dallero.sdk.nativead.list;

import com.dallero.sdk.nativead.AdViewBinding;
import com.dallero.sdk.nativead.BadgePosition;

public class DalleroNativeRenderer {

    private int layoutId;
    private int viewId;
    private AdViewBinding viewBinding;

    /**
     * Used unless setBadgePosition is called.
     */
    private BadgePosition badgePosition = BadgePosition.top_right;

    public DalleroNativeRenderer(int layoutId, int viewId, AdViewBinding viewBinding) {
        this.layoutId = layoutId;
        this.viewId = viewId;
        this.viewBinding = viewBinding;
    }

    final int getLayoutId() {
        return layoutId;
    }

    final AdViewBinding getViewBinding() {
        return viewBinding;
    }

    final BadgePosition getBadgePosition() {
        return badgePosition;
    }

    final int getViewId() {
        return viewId;
    }

    public DalleroNativeRenderer setBadgePosition(BadgePosition badgePosition) {
        this.badgePosition = badgePosition;
        return this;
    }
}
