package com.dallero.sdk.nativead.core.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dallero.sdk.nativead.ActionResult;

/**
 * Opens the action link of an ActionResult for an AdAction.
 */
public class ActionHandler {
    private AdAction action;

    public void setAction(AdAction action) {
        this.action = action;
    }

    /**
     * Opens the result's link; with finish, or when the action asks for it, the activity closes.
     */
    public void handle(Activity activity, ActionResult result, boolean finish) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getLink())));
        if (finish || (action != null && action.shouldFinish())) {
            activity.finish();
        }
    }
}
