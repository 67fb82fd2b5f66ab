package com.dallero.sdk.data.model;

/**
 * An ad as the video controller reads it, parsed from the server's JSON by
 * {@link com.dallero.sdk.data.local.tracking.storage.AdDataSource#parseAd(String)}.
 */
public class Ad {
    private final long id;
    private final int type;
    private final String videoUrl;
    private final String pageUrl;
    private final String rewardMessage;

    public Ad(long id, int type, String videoUrl, String pageUrl, String rewardMessage) {
        this.id = id;
        this.type = type;
        this.videoUrl = videoUrl;
        this.pageUrl = pageUrl;
        this.rewardMessage = rewardMessage;
    }

    public long getId() {
        return id;
    }

    /** 1 is a video ad; anything else an image (web page) ad. */
    public int getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /** The image ad's page, or the video's end card. */
    public String getPageUrl() {
        return pageUrl;
    }

    /** What the user is told when a video gives its reward. */
    public String getRewardMessage() {
        return rewardMessage;
    }
}
