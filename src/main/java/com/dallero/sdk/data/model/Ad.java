/*
 * Holds an ad's numeric id and its reward message, both fixed at construction. VideoController
 * reads the message when a rewarded video ends.
 */
package com.dallero.sdk.data.model;

/**
 * An ad as the video controller reads it, parsed from the server's JSON by
 * {@link com.dallero.sdk.data.local.tracking.storage.AdDataSource#parseAd(String)}.
 */
public class Ad {
    private final long id;
    private final String rewardMessage;

    public Ad(long id, String rewardMessage) {
        this.id = id;
        this.rewardMessage = rewardMessage;
    }

    public long getId() {
        return id;
    }

    /** What the user is told when a video gives its reward ("" when the ad names none). */
    public String getRewardMessage() {
        return rewardMessage;
    }
}
