/*
 * Hosts a single ForceLinkView, a horizontal row with an app icon, a title and an action button,
 * centred in a strip that stays hidden until its content is ready. bind starts the icon downloads
 * and sets the texts. When the main icon arrives, its bitmap goes to ThemeSource.extract with this
 * layout as the callback, and applyTheme recolours the strip from the highest-priority theme.
 * Every icon load and the theme step call showWhenReady, which counts them and reveals the strip
 * only on the final expected call.
 */
package com.dallero.sdk.display.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.dallero.sdk.core.AdRequest;
import com.dallero.sdk.core.DebugLog;
import com.dallero.sdk.core.ErrorReporter;
import com.dallero.sdk.display.util.DisplayUtils;
import com.dallero.sdk.display.util.OrientationUtils;
import com.dallero.sdk.display.anim.FadeListener;
import com.dallero.sdk.display.theme.ThemeSource;
import com.dallero.sdk.data.model.AdInfo;
import com.dallero.sdk.loader.ImageLoader;
import com.dallero.sdk.loader.LoadCallback;

import java.util.Collections;
import java.util.Comparator;

public class ForceLinkLayout extends RelativeLayout implements ThemeSource.Callback {
    private RelativeLayout.LayoutParams viewParams;
    private ForceLinkView forceLinkView;

    /**
     * Width cap for the inner row, in dp; a screen width above this makes the row exactly this
     * wide.
     */
    private int maxWidth = 360;
    /**
     * Steps expected before showing: the main icon load and the applyTheme callback. A market icon
     * raises this to 3 in bind.
     */
    private int loadTarget = 2;
    private int loadCount = 0;

    public ForceLinkLayout(Context context) {
        this(context, null);
    }

    public ForceLinkLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForceLinkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        forceLinkView = new ForceLinkView(context);
        // Starts GONE so the half-loaded row never shows; showWhenReady is the only place that
        // makes it visible.
        setVisibility(GONE);

        updateLayout();
        addView(forceLinkView);
    }

    /**
     * Chooses the row width once, at construction. On screens reported wider than maxWidth the row
     * is capped at maxWidth dp; otherwise OrientationUtils supplies the width. The row is centred
     * and fills the strip's height.
     */
    private void updateLayout() {
        int width;
        int currentWidth = OrientationUtils.getScreenWidth(getContext());

        DebugLog.log("MaxWidth:" + maxWidth + ", CurrentWidth:" + currentWidth);

        if (currentWidth > maxWidth) {
            width = DisplayUtils.toPx(maxWidth);
        } else {
            width = OrientationUtils.getFallbackWidth(getContext());
        }

        viewParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        viewParams.addRule(CENTER_IN_PARENT, 1);

        forceLinkView.setLayoutParams(viewParams);
        forceLinkView.requestLayout();
    }

    /**
     * Scales only the alpha channel and keeps the RGB. Example: an opaque colour (alpha 255) with
     * alpha 0.85 gives round(216.75) = 217.
     */
    public static int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Always applies 85% of the given colour's alpha, so the video behind stays slightly visible
     * through the strip.
     */
    public void setBackColor(int backColor) {
        setBackgroundColor(ForceLinkLayout.withAlpha(backColor, 0.85f));
    }

    public void bind(AdRequest request, AdInfo info, boolean allowCaching) {
        // Nothing loads unless caching is allowed and an icon URL is present and non-empty. In
        // that case the strip stays hidden, because showWhenReady is never called.
        if (forceLinkView != null && allowCaching && info.getIconUrl() != null && !"".equals(info.getIconUrl())) {
            ImageLoader.load(request, info.getIconUrl(), forceLinkView.getmIcon(), new LoadCallback() {
                @Override
                public void onLoaded() {
                    // The theme is taken from the loaded icon itself, so the strip's colours match
                    // the app's icon.
                    ThemeSource.extract(ErrorReporter.toBitmap(forceLinkView.getmIcon().getDrawable()), ForceLinkLayout.this);
                    showWhenReady();
                }
            });
            if (info.getMarketIconUrl() != null) {
                // Raised before the load starts, so the counter waits for three steps. Example:
                // main icon, then market icon, then theme gives counts 1, 2, 3, and only the third
                // reveals the strip.
                loadTarget += 1;
                ImageLoader.load(request, info.getMarketIconUrl(), forceLinkView.getMarketIcon(), new LoadCallback() {
                    @Override
                    public void onLoaded() {
                        showWhenReady();
                    }
                });
            }
            forceLinkView.getmTitle().setText(info.getTitle());
            // A null or empty action text falls back to a fixed built-in label.
            if (info.getActionText() != null && !"".equals(info.getActionText())) {
                forceLinkView.getmAction().setText(info.getActionText());
            } else {
                forceLinkView.getmAction().setText("دریافت برنامه");
            }

        }
    }

    // Becomes visible only after every pending load step has reported in.
    private void showWhenReady() {
        // Each caller counts once. The check uses equality, so only the exact call that reaches
        // loadTarget reveals the strip.
        loadCount += 1;
        if (loadCount != loadTarget) return;

        setVisibility(VISIBLE);
        animate().alpha(1).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new FadeListener(new FadeListener.Callback() {
            @Override
            public void onFinish() {

            }
        }));
    }

    /**
     * Debug aid that logs the measured widths of the row and its parts; the values are zero until
     * layout has run.
     */
    public void logSizes() {
        DebugLog.log("LayoutWidth:" + forceLinkView.getWidth() + "TextWidth:" + forceLinkView.getmTitle().getWidth() + "ImageWidth:" + forceLinkView.getmIcon().getWidth() + ",ButtonWidth:" + forceLinkView.getmAction().getWidth());
    }

    public void setClickListener(OnClickListener clickListener) {
        if (forceLinkView != null)
            forceLinkView.setOnClickListener(clickListener);
    }

    @Override
    public void applyTheme(ThemeSource themeSource) {
        // When extraction yields no themes, the default colours from ForceLinkView stay.
        // showWhenReady still runs either way, so the theme step is always counted.
        ThemeSource.Theme theme = selectBestTheme(themeSource);
        if (theme != null) {
            setBackColor(theme.getBackColor());
            forceLinkView.getmTitle().setTextColor(theme.getTitleColor());
            forceLinkView.setActionBackground(theme.getActionColor());
        }

        showWhenReady();
    }

    private ThemeSource.Theme selectBestTheme(ThemeSource themeSource) {
        // Picks the theme with the highest priority, or none when extraction found none. Both
        // branches compare the same way; Integer.compare is simply available only from API 19.
        if (themeSource.getThemes().isEmpty()) return null;
        return Collections.max(themeSource.getThemes(), new Comparator<ThemeSource.Theme>() {
            @Override
            public int compare(ThemeSource.Theme o1, ThemeSource.Theme o2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) return Integer.compare(o1.getPriority(), o2.getPriority());
                else return Integer.valueOf(o1.getPriority()).compareTo(Integer.valueOf(o2.getPriority()));
            }
        });
    }
}
