/*
 * Plays one video ad and reports its outcome. onCreate reads the "zone" extra (null becomes "")
 * and passes it with this activity to Evtetia.showVideo. onActivityResult turns the returned
 * result code into a true or false call on the static cb, then closes the activity. The newest
 * instance is kept in s_upa for getInstance.
 */
package com.melnolix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.evtetia.Evtetia;

public class EvtetiaActivity extends Activity {

    /**
     * Set in every onCreate, so getInstance returns the most recently created instance, or null
     * before any has been created.
     */
    public static EvtetiaActivity s_upa;
    public static Handler UIHandler = new Handler(Looper.getMainLooper());

    public static evtetiaCallback cb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_upa = this;

        Log.e("Unity", "onCreateEvtetiaActivity");

        String zone = getIntent().getStringExtra("zone");

        // Turns a missing extra into an empty string, so the log line and showVideo never receive
        // null.
        if(zone == null)
            zone = "";

        Log.e("Unity", zone + "tset");

        boolean started = Evtetia.showVideo(this, zone);

        // Without a network no video starts: this activity closes at once and cb gets no result.
        if(!started) {
            finish();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("Unity", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // For the video request, RESULT_OK reports true and RESULT_CANCELED reports false; any
        // other result code reports nothing.
        if(requestCode == Evtetia.VIDEO_REQUEST_CODE) {
            if(resultCode == RESULT_OK) {
                // cb is a static set by EvtetiaUtil.setCallBackListener, which must run before any
                // video result arrives.
                cb.onVideoResult(true);
            } else if(resultCode == RESULT_CANCELED) {
                cb.onVideoResult(false);
            }
        } else {
            // For any other request code, only a cancel is reported, as false.
            if (resultCode == RESULT_CANCELED) {
                cb.onVideoResult(false);
            }
        }
        // Runs on every path, so the activity closes after a single result whether or not cb was
        // called.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public static EvtetiaActivity getInstance() {
        return s_upa;
    }

    //Caches a video ad on the UI thread.
    public void loadVideo() {
        Toast.makeText(EvtetiaActivity.this,"HEY", Toast.LENGTH_LONG).show();
        EvtetiaActivity self = this;
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs inside the posted Runnable on the main looper, with the captured activity
                // as the SDK context.
                Evtetia.cacheVideo(self);
            }
        });
    }
}
