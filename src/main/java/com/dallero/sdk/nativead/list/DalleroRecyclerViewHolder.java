package com.dallero.sdk.nativead.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dallero.sdk.nativead.DalleroNativeAdView;

/**
 * Holds the ad view found in an inflated ad layout.
 */
public class DalleroRecyclerViewHolder extends RecyclerView.ViewHolder {
    /**
     * The native ad view found in the inflated ad layout.
     */
    DalleroNativeAdView adView;

    DalleroRecyclerViewHolder(View view, DalleroNativeRenderer adRenderer) {
        super(view);
        // The layout must contain a DalleroNativeAdView with the renderer's view id, otherwise
        // adView is null and the next line throws.
        adView = view.findViewById(adRenderer.getViewId());
        adView.setAdViewBinder(adRenderer.getViewBinding());
        adView.setAdPlacement(adRenderer.getBadgePosition());
    }

}
