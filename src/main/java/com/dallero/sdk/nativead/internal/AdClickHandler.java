package com.dallero.sdk.nativead.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dallero.sdk.nativead.DalleroActivity;
import com.dallero.sdk.nativead.DalleroNativeAd;
import com.dallero.sdk.nativead.InstalledAppRegistry;
import com.dallero.sdk.nativead.core.AdManager;
import com.dallero.sdk.nativead.model.AdData;

/**
 * A click on an ad: reports it, records the promoted app (if any) and opens the call-to-action
 * screen.
 */
public final class AdClickHandler {
    private AdClickHandler() {
    }

    public static void handleClick(Context context, DalleroNativeAd ad) {
        AdManager.getInstance(context).post("click", new Uri.Builder()
                .appendQueryParameter("token", ad.getToken()).appendQueryParameter("ad_token", ad.getAdToken()));
        AdData data = ad.getAdObject();
        if (!data.getPackageName().isEmpty()) {
            InstalledAppRegistry.getInstance(context).getDao().add(data.getPackageName(), ad.getToken(), ad.getAdToken());
        }
        Intent intent = new Intent(context, DalleroActivity.class);
        intent.putExtra("public_token", ad.getToken());
        intent.putExtra("private_token", ad.getAdToken());
        intent.putExtra("action_raw", data.getActionRaw());
        intent.putExtra("web_link", data.getWebLink());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The click of the loaded ad with this token; an unknown token does nothing. */
    public static void handleClick(Context context, String token) {
        DalleroNativeAd ad = AdManager.getInstance(context).findAd(token);
        if (ad != null) {
            handleClick(context, ad);
        }
    }
}
