/*
 * Holds one unit's id and reward flag, both fixed at construction. AdUnitRepository stores and
 * rebuilds it, and VideoController checks it when a video ends.
 */
package com.dallero.sdk.data.model;

/**
 * An ad unit of the token's config.
 */
public class AdUnit {
    private final String id;
    private final boolean rewarded;

    public AdUnit(String id, boolean rewarded) {
        this.id = id;
        this.rewarded = rewarded;
    }

    public String getId() {
        return id;
    }

    /** Whether a video of this unit gives a reward when watched to its end. */
    public boolean isRewarded() {
        return rewarded;
    }
}
