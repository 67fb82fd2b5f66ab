/*
 * Lays out one horizontal call-to-action row: an action button, a column with the title and a
 * small market icon, and the app icon. Layout direction is forced to left-to-right and gravity to
 * the right, so the children sit right-aligned in the order they were added. The constructor reads
 * the pixel sizes first, then creates the views, builds their params, styles them and attaches
 * them; each step relies on the fields filled by the previous one. Getters expose the children so
 * ForceLinkLayout can fill in the texts, the images and the theme colour.
 */
package com.dallero.sdk.display.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.dallero.sdk.core.DebugLog;
import com.dallero.sdk.core.ErrorReporter;
import com.dallero.sdk.display.util.DisplayUtils;
import com.dallero.sdk.display.defined.StyledTextView;
import com.dallero.sdk.data.assets.AssetResolver;

public class ForceLinkView extends LinearLayout {
    private int buttonVerticalMargin;
    private int buttonPadding;
    private int margin;
    private int buttonHeight;
    private int titleMaxWidth;
    private int buttonMaxWidth;
    private int iconSize;
    private int marketIconSize;

    private Context context;
    private StyledTextView titleView;
    private ImageView iconView;
    private ImageView marketIconView;
    private Button actionButton;

    private LinearLayout textContainer;

    private LinearLayout.LayoutParams textContainerParams;
    private LinearLayout.LayoutParams containerParams;
    private LayoutParams buttonParams;
    private LayoutParams iconParams;
    private LayoutParams marketIconParams;

    public ForceLinkView(Context context) {
        this(context, null);
    }

    public ForceLinkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForceLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Right gravity packs the row against the right edge, so spare width collects on the left
        // of the button.
        setGravity(Gravity.RIGHT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Forcing LTR on API 17+ keeps the add order as the visual left-to-right order, even
            // in right-to-left locales: button, text column, then the icon at the far right.
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }

        setOrientation(HORIZONTAL);

        readDimensions();
        createViews();
        createLayoutParams();
        styleViews();
        addChildViews();
    }

    /**
     * Every dp size is converted to pixels once here. createLayoutParams and applyActionBackground
     * read these fields, so this must run first.
     */
    private void readDimensions() {
        margin = DisplayUtils.toPx(context, DisplayUtils.SPACING);
        buttonPadding = DisplayUtils.toPx(context, 8);
        buttonHeight = DisplayUtils.toPx(context, 36);
        buttonVerticalMargin = DisplayUtils.toPx(context, 11);
        buttonMaxWidth = DisplayUtils.toPx(context, 82);
        titleMaxWidth = DisplayUtils.toPx(context, 205);
        iconSize = DisplayUtils.toPx(context, 48);
        marketIconSize = DisplayUtils.toPx(context, 16);
    }

    private void createViews() {
        actionButton = new Button(context);
        titleView = new StyledTextView(context);
        marketIconView = new ImageView(context);
        iconView = new ImageView(context);
        textContainer = new LinearLayout(context);
    }

    private void createLayoutParams() {
        iconParams = new LayoutParams(iconSize, iconSize);
        // The icon gets twice the normal right margin, which leaves a wider gap at the row's right
        // edge than between the icon and the text.
        iconParams.setMargins(margin, margin, margin * 2, margin);

        // The text column has a fixed width of titleMaxWidth, not wrap_content, so the button to
        // its left keeps a stable position whatever the title length.
        containerParams = new LayoutParams(titleMaxWidth, LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(margin, margin, margin, margin);
        containerParams.gravity = Gravity.RIGHT;

        textContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textContainerParams.setMargins(0, margin, 0, 0);

        // The market icon sits under the title, separated by one margin of space.
        marketIconParams = new LayoutParams(marketIconSize, marketIconSize);
        marketIconParams.setMargins(0, margin, 0, 0);

        // The button wraps its text but keeps a fixed 36dp height. It is capped at 82dp wide, and
        // the 11dp vertical margins centre it in the row.
        buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
        buttonParams.setMargins(margin, buttonVerticalMargin, margin, buttonVerticalMargin);

        actionButton.setMaxWidth(buttonMaxWidth);
        titleView.setMaxWidth(titleMaxWidth);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);

        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setGravity(Gravity.RIGHT);

        actionButton.setPadding(buttonPadding, 0, buttonPadding, 0);
    }

    private void styleViews() {
        actionButton.setTextColor(Color.parseColor("#FFFBFF"));

        // Sets the default green background before any theme arrives; ForceLinkLayout.applyTheme
        // may replace it later through setActionBackground.
        applyActionBackground(Color.parseColor("#2b6e3f"));

        // loadTypeface returns Typeface.DEFAULT if the font asset fails, so this always gets a
        // usable typeface.
        actionButton.setTypeface(loadTypeface());
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

        // The button's elevation of 5 is higher than the icon's 3, so it casts the stronger
        // shadow.
        ViewCompat.setElevation(iconView, 3);
        ViewCompat.setElevation(actionButton, 5);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setTextColor(Color.parseColor("#dd2C261E"));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // A single line that ends in an ellipsis keeps long titles inside the fixed-width column.
        titleView.setMaxLines(1);

        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setAdjustViewBounds(true);

        marketIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        marketIconView.setAdjustViewBounds(true);
    }

    /**
     * Builds a fresh rounded background in the given colour on each call. With very light colours
     * (all three channels above 200) the text turns dark grey for contrast. Example: the default
     * green has red 43, so the light text stays.
     */
    private void applyActionBackground(int actionColor) {
        int red = Color.red(actionColor);
        int green = Color.green(actionColor);
        int blue = Color.blue(actionColor);

        DebugLog.log("ActionBack: red[" + red + "],green[" + green + "],blue[" + blue + "]");

        if (red > 200 && green > 200 && blue > 200) {
            actionButton.setTextColor(Color.parseColor("#333333"));
        }

        // RoundRectShape takes an x and a y radius for each of the four corners, so eight entries
        // all equal to margin round every corner the same.
        float[] buttonRadius = new float[]{margin, margin, margin, margin, margin, margin, margin, margin};
        RoundRectShape buttonShape = new RoundRectShape(buttonRadius, null, null);
        ShapeDrawable buttonBack = new ShapeDrawable(buttonShape);

        buttonBack.getPaint().setColor(actionColor);
        actionButton.setBackground(buttonBack);
    }

    /**
     * The add order defines the visual order under the forced LTR direction; changing it moves the
     * button or the icon to the other side.
     */
    private void addChildViews() {
        addView(actionButton, buttonParams);

        textContainer.addView(titleView, textContainerParams);
        textContainer.addView(marketIconView, marketIconParams);

        addView(textContainer, containerParams);
        addView(iconView, iconParams);
    }

    private Typeface loadTypeface() {
        // Any failure to resolve or read the font file is reported, and the method falls back to
        // the platform default instead of throwing.
        try {
            return Typeface.createFromFile(AssetResolver.resolve(context, AssetResolver.FONT).getPath());
        } catch (Exception e) {
            ErrorReporter.report(context, e, "ForceLinkView", "makeTypeface");
        }

        return Typeface.DEFAULT;
    }

    public Button getmAction() {
        return actionButton;
    }

    public StyledTextView getmTitle() {
        return titleView;
    }

    public ImageView getMarketIcon() {
        return marketIconView;
    }

    public ImageView getmIcon() {
        return iconView;
    }

    public void setActionBackground(int actionColor) {
        applyActionBackground(actionColor);
    }

    /**
     * The same listener goes to both the button and the whole row. The button handles its own
     * taps, so a tap on the button or anywhere else in the row reaches the listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        actionButton.setOnClickListener(l);
        super.setOnClickListener(l);
    }
}
