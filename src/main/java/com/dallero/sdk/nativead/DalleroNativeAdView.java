/*
 * Renders one native ad inside a RelativeLayout and reports its impression and clicks.
 * setAdViewBinder must run before showAd. It resolves the child views by ID, and showAd then fills
 * in text, installs click handling and starts icon and banner loads through the shared image
 * cache. While the view is attached and an impression is still pending, a change listener on
 * adHolder starts a VisibilityChecker chain on the Handler. That chain adds visible time to the ad
 * every 100 ms and sends the impression once 2000 ms have accrued. Banner height is derived from
 * the view width and the configured aspect ratio, and onLayout retries it until a height sticks.
 */
package com.dallero.sdk.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallero.sdk.nativead.AdHolder;
import com.dallero.sdk.nativead.holder.ChangeListener;
import com.dallero.sdk.nativead.util.ValueState;
import com.dallero.sdk.nativead.internal.AdClickHandler;
import com.dallero.sdk.nativead.core.AdPackageHandler;
import com.dallero.sdk.nativead.internal.BitmapCallback;
import com.dallero.sdk.nativead.core.AdManager;
import com.dallero.sdk.nativead.logging.SdkLog;
import com.dallero.sdk.nativead.view.VisibilityHelper;

/**
 * The DalleroNativeAdView is a custom view which you can use to show a DalleroNativeAd object to the user.
 * It will handle impressions automatically and if specified, it will load proper sized banner for you through an ImageView.
 */
public class DalleroNativeAdView extends RelativeLayout {

    /**
     * Holds the ad being shown; the visibility checker, the click handler and every bind and load
     * method read the ad from here rather than from a parameter.
     */
    private AdHolder<DalleroNativeAd> adHolder;
    private AdBadgeView adBadgeView;
    private ImageLoader imageLoader;
    private AdViewBinding adViewBinding;
    private Handler handler;
    /**
     * Starts true so the first attach registers the change listener; trackImpression clears it,
     * after which attach and detach no longer touch the listener.
     */
    private boolean impressionPending = true;
    /**
     * Set once adjustBannerHeight has written a positive height, which stops onLayout from
     * recomputing it.
     */
    private boolean bannerSizeApplied = false;
    /**
     * Lets the visibility polling keep rescheduling while the view is attached but hidden, and end
     * once it is both hidden and detached.
     */
    private boolean attached = false;
    private ChangeListener<DalleroNativeAd> adChangeListener;
    private VisibilityChecker visibilityChecker;
    private NativeActionListener listener;

    private ImageView iconView = null;
    private ImageView bannerView = null;
    private ImageView marketIconView = null;
    private TextView titleView = null;
    private Button actionButton = null;
    private TextView descriptionView = null;

    /**
     * Handles clicks on the whole container; the action button gets its own separate instance.
     */
    private ClickHandler clickHandler = new ClickHandler();

    public DalleroNativeAdView(Context context) {
        this(context, null);
    }

    public DalleroNativeAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DalleroNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adBadgeView = new AdBadgeView(context);
        // The image cache comes from the AdManager singleton, so every ad view draws on the same
        // cache.
        imageLoader = new ImageLoader(AdManager.getInstance(getContext()).getImageCache());
        handler = new Handler();
        visibilityChecker = new VisibilityChecker();
        setAdPlacement(BadgePosition.top_left);
        adHolder = new AdHolder<DalleroNativeAd>(null, ValueState.DEFINED);
        adChangeListener = new ChangeListener<DalleroNativeAd>() {
            @Override
            public void onChanged(DalleroNativeAd object) {
                if (object != null) {
                    // An ad that was already deactivated leaves impressionPending false and starts
                    // no polling.
                    impressionPending = object.isActive();
                    if (object.isActive()) {
                        // Starts 100 ms visibility polling; the checker then posts itself again at
                        // the same interval. A chain still running for an earlier ad stops first.
                        handler.removeCallbacks(visibilityChecker);
                        handler.postDelayed(visibilityChecker, 100);
                    }
                }
            }
        };
        // No action button is bound yet, so this call through the override below makes the whole
        // view route clicks to clickHandler from the start.
        setOnClickListener(null);
    }

    @Override
    protected void onAttachedToWindow() {
        attached = true;
        if (impressionPending) {
            SdkLog.logDebug("---------------- onAttach ----------------", Log.DEBUG);
            // The listener is registered under key 100, the same key onDetachedFromWindow removes,
            // so attach and detach pair up while an impression is still pending.
            adHolder.addListener(100, adChangeListener);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Before the first layout the banner width is 0 and adjustBannerHeight writes nothing, so
        // each changed layout retries until a height has been applied.
        if (changed && adViewBinding != null && !bannerSizeApplied) {
            adjustBannerHeight();
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The passed listener is not used. The container reports clicks through clickHandler only
        // while no action button is bound; once one is bound the container gets a null listener
        // and only the button reports clicks.
        if (actionButton == null) {
            super.setOnClickListener(clickHandler);
        } else {
            super.setOnClickListener(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        if (impressionPending) {
            SdkLog.logDebug("---------------- onDetach ----------------", 1);
            adHolder.removeListener(100);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Sets the listener object of this view
     *
     * @param listener NativeActionListener object
     */
    public void setListener(NativeActionListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the configuration of this view
     *
     * @param adViewBinding AdViewBinding object
     */
    public void setAdViewBinder(AdViewBinding adViewBinding) {
        // A binding without options gets a default AdViewBindingOption, so the placeholder,
        // aspect-ratio and banner code can read the options without a null check.
        if (adViewBinding.getBindingOption() == null) {
            adViewBinding.setBindingOption(new AdViewBindingOption());
        }
        this.adViewBinding = adViewBinding;
        //initializing views based on their id in adViewBinder
        bindViews();
    }

    /**
     * Sets the corner which you want the ad badge to be shown on it
     *
     * @param placement Item of {@link BadgePosition} enum class
     */
    public void setAdPlacement(BadgePosition placement) {
        if (adBadgeView != null) {
            adBadgeView.setAdPlacement(placement);
        }
    }

    /**
     * Shows ad on this view
     *
     * @param adObject DalleroNativeAd object
     */
    public void showAd(DalleroNativeAd adObject) {
        if (adObject == null) {
            SdkLog.log("showAd() method is called but DalleroNativeAd object is null", Log.WARN);
            return;
        }
        // The ad is stored before the binding check, so getNativeAd returns it even when the
        // NullPointerException below is thrown.
        adHolder.set(adObject);
        if (adViewBinding == null)
            throw new NullPointerException("AdViewBinding is null. set this field first through setAdViewBinder() method");
        //Preloading images
        imageLoader.preload(adObject.getAdObject().getImageUrls());
        //Setting badge view
        adBadgeView.attachTo(this);
        //Setting title
        bindTitle();
        //Setting description
        bindDescription();
        //Setting button text and click
        bindActionButton();
        //Setting icon
        loadIcon(imageLoader);
        //Setting market icon
        loadMarketIcon(imageLoader);
        //Setting banner
        loadBanner(imageLoader);
    }

    /**
     * Gives you the current shown native ad
     *
     * @return DalleroNativeAd object
     */
    public DalleroNativeAd getNativeAd() {
        return adHolder.get();
    }

    private void bindViews() {
        titleView = findOptionalView(adViewBinding.getTitleId(), "title");
        iconView = findOptionalView(adViewBinding.getIconId(), "Icon");
        bannerView = findOptionalView(adViewBinding.getBannerId(), "Banner");
        marketIconView = findOptionalView(adViewBinding.getMarketIconId(), "Market Icon");
        actionButton = findOptionalView(adViewBinding.getActionButtonId(), "Action button");
        descriptionView = findOptionalView(adViewBinding.getDescriptionId(), "description");
    }

    private <T extends View> T findOptionalView(int id, String viewName) {
        T view = null;
        // An ID of 0 marks an unbound slot and leaves that view null; every bind and load method
        // then skips it.
        if (id != 0) {
            try {
                view = findViewById(id);
            } catch (Exception e) {
                // Any lookup failure is rethrown with the slot name, so the message points at the
                // ID that failed.
                throw new RuntimeException("Error on initializing " + viewName + ". please check the ID passed in the method");
            }
        }
        return view;
    }

    private void bindTitle() {
        // A null or empty title leaves whatever text the view already had, so a reused view can
        // keep the previous ad's text; description and button text follow the same rule.
        if (titleView != null && adHolder.get().getTitle() != null && !adHolder.get().getTitle().isEmpty()) {
            titleView.setText(adHolder.get().getTitle());
        }
    }

    private void bindDescription() {
        if (descriptionView != null && adHolder.get().getDescription() != null && !adHolder.get().getDescription().isEmpty()) {
            descriptionView.setText(adHolder.get().getDescription());
        }
    }

    private void bindActionButton() {
        if (actionButton != null && adHolder.get().getButtonText() != null && !adHolder.get().getButtonText().isEmpty()) {
            actionButton.setText(adHolder.get().getButtonText());
            // Focus is enabled here and the touch listener below requests it on press and release;
            // returning false lets the button's normal click handling still run.
            actionButton.setFocusable(true);
            actionButton.setFocusableInTouchMode(true);
            actionButton.setOnClickListener(new ClickHandler());
            actionButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                    }
                    return false;
                }
            });
            // actionButton is now set, so this clears the container's click listener, and taps on
            // the rest of the ad area no longer count as clicks.
            setOnClickListener(null);
        }
    }

    private void loadIcon(ImageLoader loader) {
        if (iconView == null) return;
        // The placeholder is sized from the layout parameters and stays visible when the icon URL
        // is missing or the loader delivers a null bitmap; the market icon follows the same
        // pattern.
        iconView.setImageDrawable(adViewBinding.getBindingOption().getIconPlaceHolder(iconView.getLayoutParams().width, iconView.getLayoutParams().height));
        if (adHolder.get().getIcon() != null && !adHolder.get().getIcon().isEmpty())
            loader.loadIcon(adHolder.get().getIcon(), new BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap b) {
                    if (b != null) {
                        iconView.setImageBitmap(null);
                        iconView.setImageBitmap(b);
                    }
                }
            });
    }

    private void loadMarketIcon(ImageLoader loader) {
        if (marketIconView == null) return;
        marketIconView.setImageDrawable(adViewBinding.getBindingOption().getIconPlaceHolder(marketIconView.getLayoutParams().width, marketIconView.getLayoutParams().height));
        if (adHolder.get().getMarketIcon() != null && !adHolder.get().getMarketIcon().isEmpty())
            loader.loadMarketIcon(adHolder.get().getMarketIcon(), new BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap b) {
                    if (b != null) {
                        marketIconView.setImageBitmap(null);
                        marketIconView.setImageBitmap(b);
                    }
                }
            });
    }

    private void loadBanner(final ImageLoader loader) {
        if (bannerView == null) return;
        bannerView.setImageDrawable(adViewBinding.getBindingOption().getBannerPlaceHolder(bannerView.getLayoutParams().width, bannerView.getLayoutParams().height));
        adjustBannerHeight();

        // The banner is looked up only by the configured aspect ratio; if there is no entry for
        // that ratio, the placeholder stays, and the else branch sets it again.
        if (adHolder.get().getBanners() != null && adHolder.get().getBanners().get(adViewBinding.getBindingOption().getBannerAR()) != null)
            loader.loadBanner(adViewBinding.getBindingOption().getBannerAR(), adHolder.get().getBanners().get(adViewBinding.getBindingOption().getBannerAR()), new BitmapCallback() {
                @Override
                public void onBitmapLoaded(final Bitmap b) {
                    if (b != null) {
                        bannerView.setImageDrawable(null);
                        bannerView.setImageBitmap(b);
                        // The height is recomputed from the current width once the bitmap arrives,
                        // by which time the view may have been laid out.
                        adjustBannerHeight();
                    }
                }
            });
        else
            bannerView.setImageDrawable(adViewBinding.getBindingOption().getBannerPlaceHolder(bannerView.getLayoutParams().width, bannerView.getLayoutParams().height));
    }

    private void adjustBannerHeight() {
        // Returns early for an unbound banner ID (below 1) or a missing view.
        if (adViewBinding.getBannerId() < 1 || bannerView == null)
            return;
        // Height follows the width and the configured aspect ratio
        int bannerViewHeight = bannerView.getWidth();
        // Example: width 1080 with AR16x9 gives 1080 × 0.5625 = 607.5, which the compound int
        // assignment truncates to 607. AR9x16 gives 1920, AR1x1 keeps 1080, and any other ratio
        // yields 0, so nothing is written.
        switch (adViewBinding.getBindingOption().getBannerAR()) {
            case AR1x1:
                break;
            case AR16x9:
                bannerViewHeight *= 9.0f / 16.0f;
                break;
            case AR9x16:
                bannerViewHeight *= 16.0f / 9.0f;
                break;
            default:
                bannerViewHeight = 0;
        }
        // A width of 0 before layout also gives 0 here, leaving bannerSizeApplied false so that
        // onLayout tries again.
        if (bannerViewHeight > 0) {
            bannerView.getLayoutParams().height = bannerViewHeight;
            bannerView.invalidate();
            bannerView.requestLayout();
            bannerSizeApplied = true;
        }
    }

    private void trackImpression() {
        // The impression is sent only while the ad is active, and the ad is deactivated and
        // impressionPending cleared right after sending.
        if (adHolder.get().isActive()) {
            AdPackageHandler.sendImpression(AdManager.getInstance(getContext()), adHolder.get().getToken(), adHolder.get().getAdToken());
            impressionPending = false;
            adHolder.get().deactivate();
        }
    }

    private void trackClick() {
        // Click handling gets the whole ad object; the app's listener is told afterwards, if one
        // is set.
        AdClickHandler.handleClick(getContext(), adHolder.get());
        if (listener != null)
            listener.onAdClicked(adHolder.get());
    }

    /**
     * Each run counts 100 ms toward the ad's total visible time, but only while the view is
     * visible. The time accrues on the ad object, so hidden gaps pause the count rather than reset
     * it.
     */
    private class VisibilityChecker implements Runnable {

        @Override
        public void run() {
            if (VisibilityHelper.isVisible(DalleroNativeAdView.this)) {
                if(adHolder.get() != null){
                    SdkLog.logDebug("Ad = ["+adHolder.get().getTitle()+"] , totalVisibleTime = ["+adHolder.get().getTotalVisibleTime()+"]");
                }else{
                    SdkLog.logDebug("Ad = [ NULL ] , totalVisibleTime = ["+adHolder.get().getTotalVisibleTime()+"]");
                }
                adHolder.get().addVisibleTime(100);
                // Starting from 0, the 20th visible tick brings the total to 2000, which ends the
                // chain and sends the impression.
                if (adHolder.get().getTotalVisibleTime() < 2000) {
                    handler.postDelayed(this, 100);
                } else {
                    trackImpression();
                }
            } else if (attached){
                handler.postDelayed(this, 100);
                SdkLog.logDebug("Ad = ["+adHolder.get().getTitle()+"] , Not VISIBLE But is attached");
            }
        }
    }

    private class ClickHandler implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Clicks that arrive before any ad is shown are ignored.
            if (adHolder.get() != null)
                trackClick();
        }
    }

}
