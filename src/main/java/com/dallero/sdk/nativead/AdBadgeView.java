/*
 * Shows a dark, density-scaled "Ad" text label and adds it to a native ad view. The constructor
 * converts the dp sizes to pixels and builds default layout params with no alignment rules.
 * setAdPlacement replaces those params with a corner-aligned set. attachTo adds the badge with
 * whatever params are current at that moment. So call setAdPlacement before attachTo: a later
 * placement builds a new params object that the attached badge never receives.
 */
package com.dallero.sdk.nativead;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Small "Ad" label laid over a DalleroNativeAdView at one of four corners.
 */
public class AdBadgeView extends TextView {
    /**
     * Once true, further attachTo calls do nothing, even when a different parent view is passed.
     */
    private boolean attached = false;

    /**
     * These sizes are in dp until scaleDimensions turns them into pixels in the constructor.
     */
    private int horizontalPadding = 5;
    private int margin = 8;
    private int badgeHeight = 16;

    private RelativeLayout.LayoutParams layoutParams;

    public AdBadgeView(Context context) {
        this(context, null);
    }

    public AdBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must run before the layout params and padding are built, since both read the scaled
        // values; running it twice would scale them twice.
        scaleDimensions();
        // With no rules set, a RelativeLayout parent puts the badge at its top-left corner.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, badgeHeight);

        setPadding(horizontalPadding, 0, horizontalPadding, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

        setBackgroundColor(Color.parseColor("#333333"));
        setTextColor(Color.parseColor("#efefef"));
        setText("Ad");
    }

    /**
     * Multiplies each dp value by the screen density, and the compound assignment truncates back
     * to int. For example, at density 2.75 the height 16 becomes 44 and the padding 5 becomes 13
     * (from 13.75).
     */
    private void scaleDimensions() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        horizontalPadding *= metrics.density;
        margin *= metrics.density;
        badgeHeight *= metrics.density;
    }

    /**
     * A null placement throws NullPointerException from the enum switch. Each case swaps in a
     * fresh params object rather than editing the current one.
     */
    public void setAdPlacement(BadgePosition placement) {
        switch (placement) {
            case top_left:
                placeTopLeft();
                break;
            case top_right:
                placeTopRight();
                break;
            case bottom_left:
                placeBottomLeft();
                break;
            case bottom_right:
                placeBottomRight();
                break;
        }
    }

    public void attachTo(DalleroNativeAdView view) {
        if (attached)
            return;

        view.addView(this, layoutParams);
        attached = true;
    }

    private void placeTopRight() {
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, badgeHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    private void placeTopLeft() {
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, badgeHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    }

    private void placeBottomRight() {
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, badgeHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
    }

    private void placeBottomLeft() {
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, badgeHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    }
}
