/*
 * Holds one native ad. The title, description, button text and icon are fixed at construction;
 * tokens, banners, the raw AdData and the market icon are set later. Package-private members track
 * clicks, visible time and an active flag. The counters only change through addClicks and
 * addVisibleTime. deactivate turns the flag off, and nothing turns it back on.
 */
package com.dallero.sdk.nativead;

import com.dallero.sdk.nativead.model.AdData;

import java.util.HashMap;

public class DalleroNativeAd {
    private String adToken;
    private String token;
    /**
     * Maps each aspect ratio to a banner value. The map is stored as passed, so changes made by
     * the caller show through here.
     */
    private HashMap<AspectRatio, String> banners;
    /**
     * Both counters start at zero and only move by the amounts passed to their add methods.
     */
    private int clickCount = 0;
    private int totalVisibleTime = 0;
    private boolean active = true;
    private AdData adObject;
    private String icon, marketIcon, title, description, buttonText;

    public DalleroNativeAd(String title, String description, String buttonText, String icon) {
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.icon = icon;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAdToken() {
        return adToken;
    }

    public void setAdToken(String adToken) {
        this.adToken = adToken;
    }

    public void setBanners(HashMap<AspectRatio, String> banners) {
        this.banners = banners;
    }

    public HashMap<AspectRatio, String> getBanners() {
        return banners;
    }

    public AdData getAdObject() {
        return adObject;
    }

    public String getMarketIcon() {
        return marketIcon;
    }

    public void setMarketIcon(String marketIcon) {
        this.marketIcon = marketIcon;
    }

    public void setAdObject(AdData adObject) {
        this.adObject = adObject;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getIcon() {
        return icon;
    }

    int getClickCount() {
        return clickCount;
    }

    void addClicks(int clicks) {
        this.clickCount += clicks;
    }

    /**
     * The time the ad has been on screen so far, in ms.
     */
    int getTotalVisibleTime() {
        return totalVisibleTime;
    }

    /**
     * Sums in int milliseconds, so the total tops out at Integer.MAX_VALUE, about 24.8 days.
     */
    void addVisibleTime(int ms) {
        this.totalVisibleTime += ms;
    }

    boolean isActive() {
        return active;
    }

    void deactivate() {
        active = false;
    }

    public void destroy() {
    }
}
