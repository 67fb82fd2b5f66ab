/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * a view showing a player's video on a SurfaceView.
 */
package com.dallero.sdk.display.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.dallero.sdk.display.exoplayer2.Player;
import com.dallero.sdk.display.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    private final SurfaceView surface;
    private Player player;

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player instanceof SimpleExoPlayer) ((SimpleExoPlayer) player).setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player instanceof SimpleExoPlayer) ((SimpleExoPlayer) player).setDisplay(null);
            }
        });
    }

    public void setPlayer(Player player) {
        // Only stores the player; unlike ExoPlayer's PlayerView, it hands over no surface now, so
        // the video shows only after the next surfaceCreated.
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
