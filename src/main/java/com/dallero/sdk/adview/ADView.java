package com.dallero.sdk.adview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.LayoutDirection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dallero.sdk.util.Logger;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.display.image.WebController;
import com.dallero.sdk.display.util.OrientationUtils;
import com.dallero.sdk.display.util.PrefReader;
import com.dallero.sdk.display.video.VideoView;
import com.dallero.sdk.core.AdHelper;
import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.core.CodeDialog;
import com.dallero.sdk.data.model.AdObject;
import com.dallero.sdk.data.model.AdUnit;
import com.dallero.sdk.data.local.store.AdStore;
import com.dallero.sdk.data.local.store.repository.AdUnitRepository;

import java.util.Locale;

/**
 * this class is responsible to open ads .
 * this activity has two type of panel
 * first : FullVideoPanel
 * second : full image and interstitial ads
 */
public class ADView extends Activity {
    private VideoView adVideo;
    private static final String KEY_AD_OBJECT = "KEY_AD_OBJECT";
    private static final String KEY_ORIENTATION = "ORIENTATION";
    private static final String KEY_AD_TYPE = "AD_TYPE";
    private static final String KEY_AUTO_CLOSE = "closeEnable";
    private static final String KEY_RESULT_LISTENER = "resultListener";
    private static final String KEY_AD = "bundel";
    public static final int REQUEST_LOCATION = 100;

    public static final int REQUEST_SMS = 300;

    private static final int STATE_VIDEO = 1;
    private static final int STATE_IMAGE_ALONE = 2;
    private static final int STATE_IMAGE_RELATIVE = 3;

    private AdObject mAdObject;
    private AdProcessor mainProcessor;
    private RelativeLayout mRootView;
    private int mOrientation, mAdType;
    private Activity mActivity;
    private WebController webController;
    private boolean onConfigChange = false;
    private int currentState = 0;
    private int lastPosition = 0;
    private boolean isStopped = false;
    private boolean isPaused = false;
    private boolean mIsFirstTime = false;
    private int animationTime = 700;
    private boolean autoClose;

    private AdStore db;
    private static final String TAG = "ADView";


    /**
     * this method makes an intent for this activity and returns it .
     */
    public static Intent newIntent(Context context, AdObject ad, boolean autoClose) {
        Intent in = new Intent(context, ADView.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_AD_OBJECT, ad);
        bundle.putBoolean(KEY_AUTO_CLOSE, autoClose);
        in.putExtra(KEY_AD, bundle);
        return in;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        makeFullScreen();


        mainProcessor = AdProcessor.create(this.getApplicationContext());
        createDB();

        mRootView = new RelativeLayout(mActivity);
        mRootView.setBackgroundColor(Color.parseColor("#000000"));
        setContentView(mRootView);
        readIntentExtras();

        // With a saved state, onRestoreInstanceState builds the panel.
        if (savedInstanceState == null) {
            setOrientation(this.mOrientation);
        }

        // This runs after readIntentExtras(), so mAdObject must be non-null here; an intent without the
        // KEY_AD bundle already fails inside readIntentExtras().
        db.getTracker().track(this.mAdObject.getAdUnitId());
    }

    /***
     * this method takes the AdStore of the processor, or creates a new one when the processor has none
     */
    private void createDB() {
        db = mainProcessor.getStore();
        if (db == null) {
            db = AdStore.create(this.getApplicationContext());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A location result re-reads the ad from the intent; any other request code, REQUEST_SMS
        // included, opens a CodeDialog for the current ad.
        if (requestCode == REQUEST_LOCATION) {
            readIntentExtras();
        } else {
            new CodeDialog(this, mAdObject, false);
        }
    }

    /**
     * the orientation is not used here; this method only calls setData()
     */
    private void setOrientation(int orientation) {
        setData();
    }

    /***
     * this method replaces the layout views with detected AdType and calls fullVideoPanel method or
     * (interstitial or fullImage) with underlying methods
     */
    private void setData() {

        // The ad unit is resolved before choosing a panel, so the panels see the processor's unit
        // when the store has one.
        setUnitIfNull();

        // Ad type 1 is the video panel; every other type, including 0 when no ad was read, gets
        // the image panel with close enabled.
        if (mAdType == 1) {
            this.mIsFirstTime = false;
            initFullVideoPanel();

        } else {
            this.mIsFirstTime = true;
            initFullImagePanel(true, true);
        }
    }

    /**
     * Does nothing when the processor already holds a unit, or when the ad has no unit id or the
     * store has no unit repository.
     */
    private void setUnitIfNull() {
        if (mainProcessor.getAdUnit() != null) {
            return;
        }

        String unitId = mAdObject.getAdUnitId();

        if (unitId != null && !"".equals(unitId)) {
            createDB();
            AdUnitRepository unitRepository = db.getAdUnitRepository();
            if (unitRepository == null) {
                return;
            }
            AdUnit unit = unitRepository.findAdUnit(unitId);
            if (unit != null) {
                mainProcessor.setAdUnit(unit);
            }
        }
    }


    /**
     * this method gets the ad object which has been passed to ADView activity with intent when onCreate method invoked
     */
    public AdObject readAdFromIntent() {

        Bundle bundle = getIntent().getBundleExtra(KEY_AD);
        if (bundle != null) {
            return bundle.getParcelable(KEY_AD_OBJECT);

        }
        return null;

    }


    /**
     * this method gets the ad object which came by intent
     */
    private void readIntentExtras() {
        this.mOrientation = OrientationUtils.getOrientation(this);
        Bundle bundle = getIntent().getBundleExtra(KEY_AD);
        mAdObject = readAdFromIntent();
        // The bundle is dereferenced without a null check, so an intent not built by newIntent()
        // throws here.
        autoClose = bundle.getBoolean(KEY_AUTO_CLOSE);

        if (mAdObject != null) {
            mAdType = mAdObject.getAdType();
        }

    }

    /**
     * if there is an config change on screen (from Horizontal to Vertical or vice versa) then this method will be called
     *
     * @param newConfig on screen, this config (current configuration of the device)
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This flag makes the next onPause skip pausing and saving playback progress; that pause
        // clears it.
        onConfigChange = true;
        if (webController != null) {
            webController.onConfigChanged();
        }

    }

    /**
     * program save its state information to bundle class by this method
     * data like adObject ,orientation, ad Type and auto close will be saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys mirror the ones read in onRestoreInstanceState.
        outState.putParcelable(KEY_AD_OBJECT, mAdObject);
        outState.putInt(KEY_ORIENTATION, mOrientation);
        outState.putInt(KEY_AD_TYPE, mAdType);
        outState.putBoolean(KEY_AUTO_CLOSE, autoClose);

        super.onSaveInstanceState(outState);
    }

    /***
     * this method restores its state from saved bundle
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mAdObject = savedInstanceState.getParcelable(KEY_AD_OBJECT);
            mOrientation = savedInstanceState.getInt(KEY_ORIENTATION);
            mAdType = savedInstanceState.getInt(KEY_AD_TYPE);
            autoClose = savedInstanceState.getBoolean(KEY_AUTO_CLOSE);
            // onCreate left the panel to this call.
            setData();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void initWebController() {
        readIntentExtras();
        webController = new WebController(this, mOrientation, mAdObject, mainProcessor);
        webController.getView().animate().alpha(0);
        mRootView.addView(webController.getView());
        webController.setActive(false);
        webController.getView().setVisibility(View.INVISIBLE);

        // An orientation of 0 is taken as unknown and replaced by the one the controller reports.
        if (this.mOrientation == 0) {
            this.mOrientation = webController.getOrientation();
        }

    }

    /***
     * this method is responsible for displaying Interstitial or FullImage ads .
     * webController.setCloseEnabled() passes the close enable option to the web controller.
     */

    public void initFullImagePanel(boolean standalone, boolean isCloseEnable) {
        readIntentExtras();


        if (standalone) {
            mRootView.setBackgroundColor(Color.parseColor("#77000000"));
            currentState = STATE_IMAGE_ALONE;

            // A web controller kept by the processor is reused and pointed at this activity; its
            // view is detached from any old parent first, since a view can have only one parent.
            webController = mainProcessor.getWebController();
            if (webController == null) {
                webController = new WebController(this, mOrientation, mAdObject, mainProcessor);
            } else {
                webController.setActivity(this);
            }

            webController.getView().animate().alpha(1);

            if (webController.getView().getParent() != null) {
                ((ViewGroup) webController.getView().getParent()).removeView(webController.getView());
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            params.addRule(RelativeLayout.CENTER_VERTICAL, 1);

            webController.setCloseEnabled(isCloseEnable);
            mRootView.addView(webController.getView(), params);
            webController.setActive(true);
            // The display session starts only once the controller view is attached and active.
            mainProcessor.getSession().start("Display");
        } else {
            // This branch replaces the video with the image view, so adVideo must already exist or
            // removing and hiding it fails.
            this.currentState = STATE_IMAGE_RELATIVE;
            if (webController == null)
                webController = new WebController(this, mOrientation, mAdObject, mainProcessor);

            webController.setCloseEnabled(isCloseEnable);
            webController.getView().setVisibility(View.VISIBLE);
            webController.getView().animate().alpha(1).setDuration(animationTime);
            mRootView.removeView(adVideo);
            webController.setActive(false);
            adVideo.setVisibility(View.GONE);
        }

        webController.getView().requestFocus();
        if (mOrientation == 0) {
            mOrientation = webController.getOrientation();
        }

    }


    /***
     * this method is responsible for displaying video ad. it builds a videoView object with needed parameter and adds it
     * to rootView layout.
     */
    private void initFullVideoPanel() {
        currentState = STATE_VIDEO;
        adVideo = new VideoView(this);
        adVideo.setup(mAdObject, autoClose, mainProcessor);
        mRootView.addView(adVideo);

    }

    @Override
    protected void onResume() {
        super.onResume();
        makeFullScreen();
        Logger.log("onResume", Log.DEBUG);
        if (adVideo != null) {
            if (isStopped) {
                isStopped = false;
                adVideo.resumePlayback();
                // Video states below 6 reset the stored progress to 0, 0 after returning from a
                // stop.
                if (adVideo.getVideoState() < 6) {
                    db.getProgressStore().save(mainProcessor.getCurrentAdId(), 0, 0);
                }

            } else if (isPaused) {
                isPaused = false;
                adVideo.resumePlayback();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("On Paused", Log.DEBUG);

        // skip pausing and saving the position when paused by a configuration change
        if (adVideo != null && !onConfigChange) {

            Logger.log("ad video is not null");
            isPaused = true;
            adVideo.pausePlayback();
            db.getProgressStore().update(mainProcessor.getCurrentAdId(), Integer.parseInt(PrefReader.getPosition(this)));
        }
        onConfigChange = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("On Stopped", Log.DEBUG);
        isStopped = true;
        if (adVideo != null) {
            adVideo.pausePlayback();

            // Progress 1, 200 is saved only for a video below state 6 that reported no error.
            if (adVideo.getVideoState() < 6
                    && !adVideo.hasError()) {

                db.getProgressStore().save(mainProcessor.getCurrentAdId(), 1, 200);

            }
        }
        Logger.log("OnStop", Log.DEBUG);

        mainProcessor.setActive(false);


    }

    @Override
    protected void onDestroy() {
        Logger.log("[ADView] onDestroy", Log.DEBUG);

        if (adVideo != null) {
            adVideo.reset();
        }

        // The store is closed and cleared here, so any later lifecycle call that uses db would
        // fail.
        db.close();
        db = null;

        mainProcessor.setActive(false);
        mainProcessor.getAdState().release();
        webController = null;

        // Only non-video ads release the processor's image.
        if (mAdType != 1) {
            mainProcessor.releaseImage();
        }
        super.onDestroy();
    }


    /**
     * this method invoked when keyUp event occurred.
     * the back key is handled by onBackPressed()
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * this method is responsible to close current ad window.
     */
    @Override
    public void onBackPressed() {
        Logger.log("onBackPressed");

        // Back does nothing while the close handler says the ad is not closable, and it never
        // closes in STATE_VIDEO.
        if (mainProcessor.getCloseHandler().isClosable()) {
            if (currentState != STATE_VIDEO) {

                AdHelper.closeAd(mainProcessor, mainProcessor.getCurrentAdId());

                if (currentState == STATE_IMAGE_ALONE) {
                    mainProcessor.notifyResult(ADResultListener.ADResult.adImageClosed, mAdObject.getAdId());
                } else {
                    AdStore db = mainProcessor.getStore();
                    if (db == null) {
                        db = AdStore.create(this);
                    }
                    // The image-relative close reports skipAndClosed only when a progress record
                    // exists with close type 1; every other case reports
                    // adVideoClosedAfterFulView.
                    if (db.getProgressStore() != null) {

                        if (db.getProgressStore().getRecord(mainProcessor.getCurrentAdId()) != null) {
                            if (db.getProgressStore().getRecord(mainProcessor.getCurrentAdId()).getCloseType() == 1) {
                                mainProcessor.notifyResult(ADResultListener.ADResult.skipAndClosed, mAdObject.getAdId());
                            } else {
                                mainProcessor.notifyResult(ADResultListener.ADResult.adVideoClosedAfterFulView, mAdObject.getAdId());
                            }
                        } else {
                            mainProcessor.notifyResult(ADResultListener.ADResult.adVideoClosedAfterFulView, mAdObject.getAdId());

                        }

                    } else {
                        mainProcessor.notifyResult(ADResultListener.ADResult.adVideoClosedAfterFulView, mAdObject.getAdId());

                    }

                }
                super.onBackPressed();
            }

        }
    }

    /***
     * this method puts the decor view in immersive full screen mode and forces left to right layout
     */
    public void makeFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The same visibility flags are reapplied whenever the system bars come back, and
            // again on onWindowFocusChanged, to keep the screen immersive.
            getWindow().getDecorView().setSystemUiVisibility(5894);
            final View decorView = getWindow().getDecorView();

            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(5894);
                    }
                }
            });

        }

        Locale deviceLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            deviceLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            deviceLocale = Resources.getSystem().getConfiguration().locale;
        }

        String lang = deviceLocale.getLanguage();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A device language of "fa" or a right-to-left decor view is forced to
            // left-to-right.
            if ("fa".equals(lang)
                    || getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                getWindow().getDecorView().setLayoutDirection(LayoutDirection.LTR);
            }

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !hasFocus)) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

}
