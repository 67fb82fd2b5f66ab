package com.dallero.sdk.adview;

import android.app.Activity;

import com.dallero.sdk.util.StringUtils;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.adview.adutils.VerifyTokenListener;
import com.dallero.sdk.core.AdHelper;
import com.dallero.sdk.core.AdProcessor;

import java.lang.ref.WeakReference;

/**
 * a singleton class that provide basic functionality of the sdk .<br/>
 * you must call {@link #newInstance(Activity)} to create an object of this class.<br/>
 */
public class Dallero {

    private static Dallero instance;
    private WeakReference<Activity> activity;
    private AdProcessor processor;


    private Dallero(Activity activity) {

        this.activity = new WeakReference<Activity>(activity);
        processor = AdProcessor.create(activity);
    }

    /**
     * create new instance of {@link Dallero} object
     * <p>
     * you must call this method at your {@link Activity#onCreate(Bundle)} method and pass the current context to it.
     *
     * @return singleton instance of {@link Dallero} class.
     */
    public static synchronized Dallero newInstance(Activity activity) {
        // A null activity is rejected before the singleton is checked, even when an instance
        // already exists.
        if (activity == null) {
            throw new IllegalArgumentException("activity must not null");
        }

        if (instance == null) {
            instance = new Dallero(activity);
            // Test mode starts off and is set again by setToken().
            instance.setTestEnable(false);
        } else {
            instance.activity = new WeakReference<Activity>(activity);
        }
        return instance;
    }

    /**
     * set token and enable initialize action<br/>
     * you must call this method before showAd() or loadAd() method after newInstance()
     * <p><b>note : </b> show ad instruction not work properly before this method called.</p>
     *
     * @param token you can get token from your dashboard.
     */
    public void setToken(String token, boolean testMode) {
        if (token == null || "".equalsIgnoreCase(token)) {
            throw new IllegalArgumentException("token must not null.");
        }
        setTestEnable(testMode);
        AdHelper.setToken(processor, token);

    }


    /**
     * This works on the singleton, so it requires instance to be set, as it is once newInstance()
     * has run and until destroy().
     */
    private void setTestEnable(boolean mode) {
        if (instance == null) {
            throw new IllegalArgumentException("create Dallero instance first and pass the appropriate activity input.");
        }
        instance.processor.getConfig().setTestMode(mode);

    }

    /**
     * call this method after setToken() to check initialize state before call showAd() method.
     *
     * @return true if initialize operation done successfully otherwise , false returned.
     */
    public boolean isInitializeDone() {
        if (instance == null || instance.processor == null) {
            throw new IllegalArgumentException("create Dallero instance first and pass the appropriate activity input.");
        }
        return instance.processor.getConfig().isInitialized();
    }

    /**
     * create new ad in the predefined task flow and call {@link ADResultListener} to listen the result of it.
     *
     * @param id       your AdUnit id you can get from your dashboard.
     * @param listener {@link ADResultListener} instance to get the result of display an ad.
     */
    public void showAd(String id, final ADResultListener listener) {
        // validateInputs() never returns false; invalid input throws, so the ad is created only
        // after every check passes.
        if (validateInputs(activity.get(), id, listener)) {
            createNewAd(id, false, listener);
        }
    }

    /**
     * create an ad data in background but not show it . when it is done , {@link AdLoadListener} will be called.
     *
     * @param id              your AdUnit id you can get from your dashboard.
     * @param adLoadListener  {@link AdLoadListener} instance to get ad ready State.
     */
    public void loadAd(String id, final AdLoadListener adLoadListener) {
        if (validateInputs(activity.get(), id, adLoadListener)) {
            loadNewAd(id, adLoadListener);
        }
    }

    /**
     * check active state of token<br/>
     * this method can be called after {@link #setToken(String,boolean)} method.
     * <p>
     * when it is do process ,you've been notified with {@link VerifyTokenListener#onTokenVerified(VerifyTokenListener.TokenResult)}
     * <p><b>note : </b> once called , you should not call this method anymore.</p>
     * </p>
     *
     * @param token            your token form your dashboard. it's necessary to check active state (ex:test mode)
     * @param verifyTokenListener instance which implements {@link VerifyTokenListener} to get result of verify operation.
     */
    public void verifyToken(String token, final VerifyTokenListener verifyTokenListener) {
        if (activity.get() == null) {
            throw new IllegalArgumentException("context must not null. check your context parameter passed in the #initialize method");
        }
        if (token == null || "".equals(token)) {
            throw new IllegalArgumentException("wrong token passed. check your token parameter passed in the verifyToken() method");
        }
        if (verifyTokenListener == null) {
            throw new IllegalArgumentException("Listener must not null. check your listener parameter assed in the verifyToken() method.");
        }
        if (instance == null) {
            throw new IllegalArgumentException("create Dallero instance first and pass the appropriate activity input.");
        }
        AdHelper.verifyToken(instance.processor, token, verifyTokenListener);
    }

    /***
     * release the processor and clear the singleton instance.
     *
     * call this method in your activities overrided {@link Activity#onDestroy()}.
     */
    public void destroy() {

        if (processor != null) {
            processor.destroy();
            // The singleton is cleared only when a processor exists; after this, newInstance()
            // builds a fresh one.
            instance = null;
        }
    }

    private void createNewAd(String id, boolean autoClose, ADResultListener resultListener) {
        instance.processor.getSession().reset();
        instance.processor.showAd(id, autoClose, resultListener);
    }

    private void loadNewAd(String id, AdLoadListener loadListener) {
        // The load path starts the session before resetting it, while showAd() only resets it.
        instance.processor.getSession().start();
        instance.processor.getSession().reset();
        instance.processor.loadAd(id, loadListener);
    }

    private boolean validateInputs(Activity context, String id, Object listener) {
        if (context == null) {
            throw new IllegalArgumentException("activity must not null. check your activity parameter passed in the method.");
        }
        if (StringUtils.isNullOrEmpty(id)) {
            throw new IllegalArgumentException("adUnitId must not null.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener must not null. check your listener parameter assed in the method.");
        }

        if (instance == null) {
            throw new IllegalArgumentException("create Dallero instance first and pass the appropriate activity input.");
        }
        // Only an empty token is reported as unset here.
        if ("".equals(instance.processor.getConfig().getToken())) {
            throw new IllegalArgumentException("token not set. please use setToken() method first");
        }
        return true;
    }

    public String getDalleroVersion() {
        return "3.0.12";
    }
}
