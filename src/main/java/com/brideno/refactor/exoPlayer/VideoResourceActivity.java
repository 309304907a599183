/*
 * Plays one resource URL full screen with ExoPlayer and keeps the playback position across stops
 * and recreation. play() puts only the URL in the launch intent. onStart builds a player from that
 * URL at the kept position, and onStop records the position and releases the player, so a player
 * exists only between onStart and onStop.
 */
package com.brideno.refactor.exoPlayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.brideno.core.Resource;
import com.brideno.core.Utilities;

/**
 * Full-screen player for a video resource attached to a video or collection.
 */
public class VideoResourceActivity extends AppCompatActivity {
    private static final String EXTRA_URL = "com.brideno.EXTRA_RESOURCE_URL";
    private static final String EXTRA_POSITION = "com.brideno.EXTRA_RESOURCE_POSITION";

    private PlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Milliseconds to start from: 0 plays from the beginning, otherwise the value comes from the
     * saved state or from the last stop.
     */
    private long position = 0;

    public static void play(Resource resource, Activity activity) {
        if (resource == null || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, VideoResourceActivity.class);
        // No position travels in the intent, so every new launch starts at 0.
        intent.putExtra(EXTRA_URL, resource.getFullUrl());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerView = new PlayerView(this);
        setContentView(playerView);
        if (savedInstanceState != null) {
            position = savedInstanceState.getLong(EXTRA_POSITION);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        String url = getIntent().getStringExtra(EXTRA_URL);
        // An empty or missing URL closes the screen before any player is built, so player stays
        // null and onStop skips the release.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(Uri.parse(url)), position);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utilities.hideSystemUI(this);
    }

    @Override
    protected void onStop() {
        if (player != null) {
            // Read before release, because the next onStart resumes from this value.
            position = player.getCurrentPosition();
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once onStop has run the player is null, so the position recorded there is the one saved.
        outState.putLong(EXTRA_POSITION, player != null ? player.getCurrentPosition() : position);
    }
}
