/*
 * Builds and shows an AlertDialog from the constructor, with the ad's code as its text and an OK
 * button that only dismisses it; cancelable decides whether it can be cancelled without OK.
 */
package com.dallero.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;

import com.dallero.sdk.data.model.AdObject;

/**
 * Shows the ad's code with an OK button.
 */
public class CodeDialog {

    public CodeDialog(Activity activity, AdObject ad, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setMessage(ad.getCode())
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(cancelable)
                .show();
    }
}
