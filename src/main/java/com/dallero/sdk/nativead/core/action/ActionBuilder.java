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
        int queryStart = url.indexOf('?');
        Uri uri = Uri.parse("adservice://action" + (queryStart < 0 ? "" : url.substring(queryStart)));
        return new AdAction(uri.getBooleanQueryParameter("finish", false));
    }
}
