/*
 * Hosts the call-to-action screen. It switches to immersive full-screen and sets a black
 * FrameLayout with a generated id as the content view. It reads the tokens, action and web link
 * from the launching intent's extras and places a CTAView built from them in that container. The
 * same four values are written to and read back from saved instance state. The full-screen flags
 * are set at creation, set again whenever the status bar reappears, and set again each time the
 * window regains focus.
 */
package com.dallero.sdk.nativead;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import java.util.Locale;

public class DalleroActivity extends Activity {
    private String publicToken;
    private String privateToken;
    private String action_raw;
    private String web_link;
    private FrameLayout frameLayout;

    private CTAView ctaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the window starts without system bars.
        applyFullscreen();

        frameLayout = new FrameLayout(this);
        // The container needs an id because the fragment transaction places the fragment by
        // container id. View.generateViewId exists from API 17; ViewCompat covers older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //noinspection NewApi
            frameLayout.setId(View.generateViewId());
        } else {
            //noinspection deprecation
            frameLayout.setId(ViewCompat.generateViewId());
        }
        frameLayout.setBackgroundColor(Color.parseColor("#000000"));
        setContentView(frameLayout);

        // Extras are read before the fragment is built, because newInstance copies the values at
        // that moment.
        readIntentExtras();
        showCtaFragment();
    }

    private void showCtaFragment() {
        ctaFragment = CTAView.newInstance(publicToken, privateToken, action_raw, web_link);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Runs on every onCreate, recreation included, so a new CTAView replaces any restored
        // fragment in the container. commitAllowingStateLoss still commits after state has been
        // saved, though that change can be lost on restore.
        transaction.replace(frameLayout.getId(), ctaFragment, "CTA").commitAllowingStateLoss();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // With no extras, all four fields stay null and the fragment receives nulls.
        if (extras == null) {
            return;
        }

        publicToken = extras.getString("public_token");
        privateToken = extras.getString("private_token");
        action_raw = extras.getString("action_raw");
        web_link = extras.getString("web_link");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("public_token", publicToken);
        outState.putString("private_token", privateToken);
        outState.putString("action_raw", action_raw);
        outState.putString("web_link", web_link);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart, when onCreate has already built the fragment from the
        // intent extras, so these values only refresh the fields.
        publicToken = savedInstanceState.getString("public_token");
        privateToken = savedInstanceState.getString("private_token");
        action_raw = savedInstanceState.getString("action_raw");
        web_link = savedInstanceState.getString("web_link");
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void applyFullscreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive mode: both bars are hidden, a swipe shows them for a short time,
            // and the layout stays sized as if they were hidden.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(flags);

            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // The FULLSCREEN bit clears when the status bar comes back. Applying
                            // the same flag set again hides the bars.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                            }
                        }
                    });
        }
        // Uses the device locale from system resources, not the app's own configuration.
        String language = getSystemLocale().getLanguage();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Forces left-to-right layout when the system language is Persian ("fa") or the decor
            // view already resolves to right-to-left. Layout direction only exists from API 17.
            if ("fa".equals(language)
                    || getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                //noinspection NewApi
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
    }

    private Locale getSystemLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N, a device can list several locales; the first, highest-priority one
            // is used.
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            return Resources.getSystem().getConfiguration().locale;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags each time the window gets focus back, for example after a
        // dialog or the notification shade closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
