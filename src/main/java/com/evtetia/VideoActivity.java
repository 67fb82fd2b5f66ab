/*
 * Full-screen host for the video ad. It shows a progress dialog over a black screen that cannot be
 * dismissed, then attaches a bridge to Evtetia.video so the ad layout replaces the content once it
 * exists. When the VideoView is prepared, the dialog closes and playback starts. The back key is
 * passed to the overlay page, and a "1" status from the page ends the activity with the ad's
 * result.
 */
package com.evtetia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class VideoActivity extends Activity {

    /**
     * Immersive sticky flags hide the status and navigation bars; they are applied again whenever
     * the window regains focus and whenever the system shows the bars.
     */
    final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;
    private ProgressDialog dialog;
    private boolean result;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus)
            getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.BLACK);
        setContentView(linearLayout);
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage("لطفا صبر کنید . . .");
        dialog.show();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(flags);
            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // A swipe that brings the bars back clears the fullscreen flag, so the
                            // flags are set again to hide them.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(flags);
                            }
                        }
                    });
        }
        // If the ad layout already exists, attachBridge calls onReady right away, still inside
        // onCreate.
        Evtetia.video.attachBridge(new videoBridge() {
            @Override
            public void onReady(RelativeLayout layout) {
                setContentView(layout);
                // The listener is set only after the layout becomes the content, so playback
                // starts once the view is on screen and the media is prepared.
                Evtetia.video.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        dialog.dismiss();
                        Evtetia.video.startVideo();
                    }
                });
            }

            @Override
            public void onBackPressedResult(String status) {
                if (status != null && status.equals("1")) {
                    finishWithResult();
                }
            }

            @Override
            public void onChangeOrientation(int orientation) {
                setRequestedOrientation(orientation);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never closes the activity directly; the page replies through onBackPressedResult,
        // and only "1" finishes it.
        util.sendToJS("back_press();", Evtetia.video.webView);
    }

    void finishWithResult() {
        setResult(Evtetia.video.result ? RESULT_OK : RESULT_CANCELED, new Intent());
        // Clearing isReady makes the next cache or show fetch a new ad instead of reusing the one
        // just shown.
        Evtetia.video.isReady = false;
        if (Evtetia.video.videoResult != null)
            Evtetia.video.videoResult.onResult(Evtetia.video.result);
        finish();
    }

    interface videoBridge extends NoProguard {
        void onReady(RelativeLayout layout);

        void onBackPressedResult(String status);

        void onChangeOrientation(int orientation);
    }

}
