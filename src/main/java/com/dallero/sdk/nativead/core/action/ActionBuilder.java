package com.dallero.sdk.nativead.core.action;

import android.net.Uri;

/**
 * Reads an adservice: link, e.g. "adservice://open?finish=true", into an AdAction.
 */
public class ActionBuilder {
    private final String url;

    public ActionBuilder(String url) {
        this.url = url;
    }

    public AdAction build() {
        int query = url.indexOf('?');
        Uri uri = Uri.parse("adservice://action" + (query < 0 ? "" : url.substring(query)));
        return new AdAction(uri.getBooleanQueryParameter("finish", false));
    }
}
