package com.dallero.sdk.nativead.model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One ad as the server gave it (a JSON object).
 */
public class AdData {
    private final JSONObject json;

    public AdData(JSONObject json) {
        this.json = json;
    }

    /**
     * The icon, the market icon and every banner.
     */
    public List<String> getImageUrls() {
        List<String> urls = new ArrayList<>();
        addUrl(urls, json.optString("icon"));
        addUrl(urls, json.optString("market_icon"));
        JSONObject banners = json.optJSONObject("banners");
        if (banners != null) {
            Iterator<String> keys = banners.keys();
            while (keys.hasNext()) {
                addUrl(urls, banners.optString(keys.next()));
            }
        }
        return urls;
    }

    private static void addUrl(List<String> urls, String url) {
        if (!url.isEmpty()) {
            urls.add(url);
        }
    }

    /** The call-to-action link, opened outside when the landing page gives no better one. */
    public String getActionRaw() {
        return json.optString("action_raw");
    }

    /** The landing page. */
    public String getWebLink() {
        return json.optString("web_link");
    }

    /** The promoted app's package, or "" when the ad promotes none. */
    public String getPackageName() {
        return json.optString("package");
    }
}
