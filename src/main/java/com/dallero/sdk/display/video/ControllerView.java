/*
 * Builds the overlay drawn over a video ad, as one RelativeLayout holding a close button, a mute
 * icon, a centred loading spinner and a bottom strip. The strip stacks the ForceLinkLayout above a
 * thin horizontal progress bar. The constructor creates every child view first, then all layout
 * params, then attaches the children, and each step depends on the one before it. Callers reach
 * the children only through the getters at the end and drive them from outside.
 */
package com.dallero.sdk.display.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dallero.sdk.core.ErrorReporter;
import com.dallero.sdk.display.util.DisplayUtils;
import com.dallero.sdk.display.defined.HorizontalProgressView;
import com.dallero.sdk.display.defined.StyledTextView;
import com.dallero.sdk.display.image.CloseView;
import com.dallero.sdk.data.assets.AssetResolver;

import java.util.Random;

public class ControllerView extends RelativeLayout {
    /**
     * Passed to ErrorReporter as the source label when the mute icon cannot be resolved.
     */
    private String tag = "ControllerView";
    private CloseView closeView;
    private ProgressBar loadingBar;
    private ImageView muteView;
    private HorizontalProgressView progressView;
    private StyledTextView remainingTimeView;
    private ForceLinkLayout forceLinkLayout;
    private LinearLayout container;

    private RelativeLayout.LayoutParams closeParams;
    private RelativeLayout.LayoutParams muteParams;
    private RelativeLayout.LayoutParams loadingParams;
    private RelativeLayout.LayoutParams containerParams;
    private RelativeLayout.LayoutParams forceLinkParams;
    private LinearLayout.LayoutParams progressParams;
    private LinearLayout.LayoutParams weightParams;

    public ControllerView(Context context) {
        this(context, null);
    }

    public ControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: createAllParams only builds params, but addChildViews needs both the
     * views and their params to exist.
     */
    public ControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        createViews();
        createAllParams();
        addChildViews();
    }

    private void createAllParams() {
        createWeightParams();
        createProgressParams();
        createContainerParams();
        createCloseParams();
        createMuteParams();
        // Must run after createCloseParams and createMuteParams, because it adds side rules to the
        // params those two create; called earlier it would hit null fields.
        randomizeSides();
        createLoadingParams();
        createForceLinkParams();
    }

    /**
     * Children added later draw above earlier ones at equal elevation, so the loading spinner,
     * added last, sits over the bottom container and the corner buttons.
     */
    private void addChildViews() {
        addView(closeView, closeParams);
        addView(muteView, muteParams);

        // Inside the vertical container the link strip comes first, so it sits directly above the
        // progress bar.
        container.addView(forceLinkLayout, forceLinkParams);
        container.addView(progressView, progressParams);

        addView(container, containerParams);
        addView(loadingBar, loadingParams);
    }

    /**
     * remainingTimeView is created and styled here (16sp, light grey, centred text), but it is not
     * attached in addChildViews.
     */
    private void createViews() {
        closeView = new CloseView(getContext());
        muteView = new ImageView(getContext());
        progressView = new HorizontalProgressView(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        loadingBar = new ProgressBar(getContext());
        forceLinkLayout = new ForceLinkLayout(getContext());
        remainingTimeView = new StyledTextView(getContext());
        remainingTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        remainingTimeView.setTextColor(Color.parseColor("#eeeeee"));
        remainingTimeView.setGravity(Gravity.CENTER);
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);

        // If the mute icon cannot be resolved or decoded, the error is reported and the ImageView
        // simply stays empty; construction continues.
        try {
            muteView.setImageURI(Uri.fromFile(AssetResolver.resolve(getContext(), AssetResolver.MUTE_ICON)));
        } catch (Exception e) {
            ErrorReporter.report(getContext(), e, tag, "init");
        }
        // Called last because it needs progressView to already exist.
        setupProgressDrawable();
    }

    /**
     * Builds a two-layer drawable: a fill with zero alpha as the track and a green fill wrapped in
     * a ClipDrawable. The ClipDrawable reveals its shape horizontally from the start edge in
     * proportion to its level, so the bar grows as progress rises.
     */
    private void setupProgressDrawable() {
        ShapeDrawable background = new ShapeDrawable();
        background.getPaint().setStyle(Paint.Style.FILL);
        background.getPaint().setColor(Color.parseColor("#00000000"));

        ShapeDrawable progressShape = new ShapeDrawable();
        progressShape.getPaint().setStyle(Paint.Style.FILL);
        progressShape.getPaint().setColor(Color.parseColor("#2b6e3f"));
        ClipDrawable progress = new ClipDrawable(progressShape, Gravity.START, ClipDrawable.HORIZONTAL);

        LayerDrawable layer = new LayerDrawable(new Drawable[]{background, progress});
        // The standard background and progress ids let ProgressBar find which layer to clip;
        // without them the progress level would not drive the green layer.
        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.progress);
        progressView.setProgressDrawable(layer);
    }

    private void createCloseParams() {
        // Close and mute share the same 30dp square with SPACING margins on all sides; only the
        // side rule added later tells them apart.
        int size = DisplayUtils.toPx(getContext(), 30);
        int margin = DisplayUtils.toPx(getContext(), DisplayUtils.SPACING);

        closeParams = new RelativeLayout.LayoutParams(size, size);
        closeParams.addRule(ALIGN_PARENT_TOP, 1);
        closeParams.setMargins(margin, margin, margin, margin);
    }

    private void createMuteParams() {
        int size = DisplayUtils.toPx(getContext(), 30);
        int margin = DisplayUtils.toPx(getContext(), DisplayUtils.SPACING);

        muteParams = new RelativeLayout.LayoutParams(size, size);
        muteParams.addRule(ALIGN_PARENT_TOP, 1);
        muteParams.setMargins(margin, margin, margin, margin);
    }

    /**
     * nextInt(2) yields 0 or 1 with equal odds, so the mute and close buttons swap top corners
     * from one instance to the next. With 0, mute goes right and close goes left; with 1, the
     * reverse. Each button always ends up opposite the other.
     */
    private void randomizeSides() {
        Random random = new Random();
        int rand = random.nextInt(2);

        if (rand == 0) {
            muteParams.addRule(ALIGN_PARENT_RIGHT, 1);
            closeParams.addRule(ALIGN_PARENT_LEFT, 1);
            // Start/end rules exist only from API 17. They are added alongside left/right so the
            // placement also follows the layout direction there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                muteParams.addRule(ALIGN_PARENT_END, 1);
                closeParams.addRule(ALIGN_PARENT_START, 1);
            }
        } else {
            muteParams.addRule(ALIGN_PARENT_LEFT, 1);
            closeParams.addRule(ALIGN_PARENT_RIGHT, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                muteParams.addRule(ALIGN_PARENT_START, 1);
                closeParams.addRule(ALIGN_PARENT_END, 1);
            }
        }
    }

    /**
     * Full width and only as tall as its contents, pinned to the bottom edge, so the link strip
     * and progress bar hug the bottom of the overlay.
     */
    private void createContainerParams() {
        containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(ALIGN_PARENT_BOTTOM, 1);
        containerParams.addRule(CENTER_HORIZONTAL, 1);
    }

    private void createProgressParams() {
        // A 4dp tall bar spanning the whole container width.
        int height = DisplayUtils.toPx(getContext(), 4);
        int margin = DisplayUtils.toPx(getContext(), DisplayUtils.SPACING);

        progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    private void createWeightParams() {
        weightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        weightParams.gravity = Gravity.CENTER;
        weightParams.weight = 1;
    }

    private void createForceLinkParams() {
        // The link strip gets a fixed 58dp height at full width, matching the row built by
        // ForceLinkView.
        int height = DisplayUtils.toPx(getContext(), 58);
        forceLinkParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        forceLinkParams.addRule(ALIGN_PARENT_BOTTOM, 1);
    }

    private void createLoadingParams() {
        // A 50dp spinner centred on both axes of the overlay.
        int size = DisplayUtils.toPx(getContext(), 50);

        loadingParams = new RelativeLayout.LayoutParams(size, size);
        loadingParams.addRule(CENTER_HORIZONTAL, 1);
        loadingParams.addRule(CENTER_VERTICAL, 1);
    }

    /**
     * These getters hand out the live child views; callers change them in place and nothing here
     * copies them.
     */
    public CloseView getmClose() {
        return closeView;
    }

    public ProgressBar getLoading() {
        return loadingBar;
    }

    public ImageView getmMute() {
        return muteView;
    }

    public HorizontalProgressView getmProgress() {
        return progressView;
    }

    public StyledTextView getmRemainingTime() {
        return remainingTimeView;
    }

    public ForceLinkLayout getmForceLinkView() {
        return forceLinkLayout;
    }
}
