package com.brideno.refactor.exoPlayer;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.brideno.core.R;

/**
 * Player view whose controller (app:controller_layout_id, e.g.
 * exo_playback_control_view_using_exoplayer) carries a cast button (cast_btn) and a full-screen
 * toggle (exo_fullscreen_toggle). It also tells the host when the controls show or hide, the
 * duration once known and the end of playback.
 */
public class CastButtonPlayerView extends PlayerView {
    private FullScreenListener fullScreenListener;
    private ICallbackPlayer callbackPlayer;
    private Player currentPlayer;

    /**
     * Kept as a single instance so it can be removed from the previous player in setPlayer.
     */
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (callbackPlayer == null || currentPlayer == null) {
                return;
            }
            // An unknown duration is not positive and is skipped. The duration is reported in
            // seconds, e.g. 125400 ms gives 125. onTime can fire again on each return to READY,
            // such as after buffering.
            if (state == Player.STATE_READY && currentPlayer.getDuration() > 0) {
                callbackPlayer.onTime((int) (currentPlayer.getDuration() / 1000));
            } else if (state == Player.STATE_ENDED) {
                callbackPlayer.onCompletedPlayer();
            }
        }
    };

    public CastButtonPlayerView(Context context) {
        this(context, null);
    }

    public CastButtonPlayerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CastButtonPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The controller is inflated by super, so the toggle can be looked up here. A controller
        // layout without it gets no full-screen handling.
        View fullScreenToggle = findViewById(R.id.exo_fullscreen_toggle);
        if (fullScreenToggle != null) {
            fullScreenToggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fullScreenListener == null) {
                        return;
                    }
                    // Landscape means the player already fills the screen, so the toggle fits it
                    // back; otherwise it goes full screen.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fullScreenListener.onFitScreen();
                    } else {
                        fullScreenListener.onFullScreen();
                    }
                }
            });
        }
    }

    @Override
    public void setPlayer(@Nullable Player player) {
        if (currentPlayer != null) {
            // Detaching from the old player keeps its events from reaching the callback after a
            // switch.
            currentPlayer.removeListener(playerListener);
        }
        super.setPlayer(player);
        currentPlayer = player;
        if (player != null) {
            player.addListener(playerListener);
        }
    }

    /**
     * Shows the controller's cast button when a cast device can be used, marked when connected.
     */
    public void setCastButtonAction(boolean signal, boolean connected) {
        // The button is looked up on each call. A controller without cast_btn ignores the call.
        LVACastButton castButton = findViewById(R.id.cast_btn);
        if (castButton != null) {
            castButton.setCastButtonAction(signal, connected);
        }
    }

    public void setListener(FullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    /**
     * The host to tell about controller visibility, duration and completion; null stops it.
     */
    public void setListenerVisible(@Nullable final ICallbackPlayer callbackPlayer) {
        this.callbackPlayer = callbackPlayer;
        if (callbackPlayer == null) {
            // The player listener checks callbackPlayer itself, so null also stops duration and
            // completion reports.
            setControllerVisibilityListener(null);
            return;
        }
        setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                // The field is read at call time, so a later setListenerVisible replaces the
                // target.
                if (CastButtonPlayerView.this.callbackPlayer != null) {
                    CastButtonPlayerView.this.callbackPlayer.onVisibilityChange(visibility);
                }
            }
        });
    }

    public interface FullScreenListener {
        void onFullScreen();

        void onFitScreen();
    }
}
