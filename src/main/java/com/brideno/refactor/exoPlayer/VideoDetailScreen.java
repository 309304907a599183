package com.brideno.refactor.exoPlayer;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.refactor.exoPlayer.data.TrackInfo;

/**
 * Detail screen without inline playback: play, chapters and seeks open the full-screen player.
 */
public class VideoDetailScreen extends VideoDetailScreen2 {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_video_player_on_thumbnail;
    }

    /**
     * Empty because there is no inline player to prepare for the video.
     */
    @Override
    protected void setupForVideo(Video video) {
    }

    /**
     * Opens the full-screen player at the chapter start.
     */
    @Override
    protected void playTo(String videoEntryTime, Video video) {
        // playVideo takes its arguments in the other order: the video first, then the start time.
        playVideo(video, videoEntryTime);
    }

    /**
     * The play button chose between the downloaded file and the stream when the screen was set
     * up, so the screen is rebuilt once the file is gone.
     */
    @Override
    public void deletedVideo(Video video) {
        refreshScreen();
    }

    /**
     * There is no inline player whose quality could change.
     */
    @Override
    public void onSelected(TrackInfo trackInfo) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Quality and cast belong to an inline player, which this screen has not.
        View optionQuality = view.findViewById(R.id.option_quality);
        // The layout may lack either view; a missing one is skipped.
        if (optionQuality != null) {
            optionQuality.setVisibility(View.GONE);
        }
        View castButton = view.findViewById(R.id.cast_btn);
        if (castButton != null) {
            castButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registered on attach and unregistered on detach, so each registration is paired with one
        // removal.
        registerUnlockOrLockVideos();
    }

    @Override
    public void onDetach() {
        // Unregistered before super.onDetach, while the fragment is still attached.
        unregisterUnlockOrLockVideos();
        super.onDetach();
    }
}
