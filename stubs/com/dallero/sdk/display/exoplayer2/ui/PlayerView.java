/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * a view showing a player's video on a SurfaceView.
 */
package com.dallero.sdk.display.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.dallero.sdk.display.exoplayer2.i;
import com.dallero.sdk.display.exoplayer2.p;

public class PlayerView extends FrameLayout {
    private final SurfaceView surface;
    private i player;

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player instanceof p) ((p) player).setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player instanceof p) ((p) player).setDisplay(null);
            }
        });
    }

    public void setPlayer(i player) {
        this.player = player;
    }

    public i getPlayer() {
        return player;
    }
}
