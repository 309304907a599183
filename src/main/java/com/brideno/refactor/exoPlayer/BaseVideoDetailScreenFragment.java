/*
 * Base fragment for video detail screens. Static factories pick one of three concrete screens from
 * feature conditions and store the video id, auto-start flag and start time in the arguments
 * bundle. A broadcast receiver calls the subclass's refreshScreen when the unlock/lock videos
 * action arrives. Subclasses supply the full-screen and refresh behaviour.
 */
package com.brideno.refactor.exoPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.helper.ConditionUsingFeature;

public abstract class BaseVideoDetailScreenFragment extends LVAFragment {

    public static final String VIDEO_ITEM = "video_item";
    public static final String AUTO_START = "auto_start";
    private UnlockOrLockVideos broadcastUnlockOrLockVideo;

    /**
     * The receiver is created once and reused. It is registered with the fragment's context when
     * attached, and otherwise with the global LVATabUtilities.context. Each call registers it
     * again.
     */
    public void registerUnlockOrLockVideos() {
        if (broadcastUnlockOrLockVideo == null) {
            broadcastUnlockOrLockVideo = new UnlockOrLockVideos();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brideno.core.UNLOCKVIDEOS");
        if (getContext() != null) {
            getContext().registerReceiver(broadcastUnlockOrLockVideo, intentFilter);
        } else if (LVATabUtilities.context != null) {
            LVATabUtilities.context.registerReceiver(broadcastUnlockOrLockVideo, intentFilter);
        }
    }

    /**
     * Picks the context the same way registration does, fragment first and then global. The
     * receiver object is kept so it can be registered again later.
     */
    public void unregisterUnlockOrLockVideos() {
        if (broadcastUnlockOrLockVideo != null) {
            if (getContext() != null) {
                getContext().unregisterReceiver(broadcastUnlockOrLockVideo);
            } else if (LVATabUtilities.context != null) {
                LVATabUtilities.context.unregisterReceiver(broadcastUnlockOrLockVideo);
            }
        }
    }

    /**
     * When playback on the thumbnail is allowed, isDisplayButtonsBellowImage chooses between
     * buttons below the player and buttons on it. Otherwise the plain VideoDetailScreen is used.
     * The video id is stored under "videoId" in every case.
     */
    public static BaseVideoDetailScreenFragment newInstance(String videoId) {
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        BaseVideoDetailScreenFragment videoDetailScreen;
        if (ConditionUsingFeature.allowPlayVideoOnThumbnailDetailVideo()) {
            if (ConditionUsingFeature.isDisplayButtonsBellowImage()) {
                videoDetailScreen = new VideoDetailWithButtonsBelowPlayer();
            } else {
                videoDetailScreen = new VideoDetailWithButtonsOnPlayer();
            }

        } else {
            videoDetailScreen = new VideoDetailScreen();
        }
        videoDetailScreen.setArguments(bundle);
        return videoDetailScreen;
    }

    public static BaseVideoDetailScreenFragment newInstance(boolean autoStart, String videoId) {
        BaseVideoDetailScreenFragment vidAppVideoDetailScreen = newInstance(videoId);
        if (vidAppVideoDetailScreen.getArguments() == null) {
            vidAppVideoDetailScreen.setArguments(new Bundle());
            vidAppVideoDetailScreen.getArguments().putString("videoId", videoId);
        }
        // Adds the auto-start flag alongside the video id already in the bundle.
        vidAppVideoDetailScreen.getArguments().putBoolean(AUTO_START, autoStart);
        return vidAppVideoDetailScreen;
    }

    public static BaseVideoDetailScreenFragment newInstance(boolean autoStart, String timeInSecond, String videoId) {
        BaseVideoDetailScreenFragment vidAppVideoDetailScreen = newInstance(autoStart, videoId);
        if (vidAppVideoDetailScreen.getArguments() == null) {
            vidAppVideoDetailScreen.setArguments(new Bundle());
            vidAppVideoDetailScreen.getArguments().putBoolean(AUTO_START, autoStart);
            vidAppVideoDetailScreen.getArguments().putString("videoId", videoId);
        }
        // The start time is stored as a string, as passed in, under its own extra key.
        vidAppVideoDetailScreen.getArguments().putString("com.brideno.EXTRA_VIDEO_IN_TIME", timeInSecond);
        return vidAppVideoDetailScreen;
    }

    public abstract void setFullScreen(boolean fullScreen);

    public abstract void refreshScreen();

    /**
     * Creates an empty bundle when none is set, so the putString that follows cannot fail on null
     * arguments.
     */
    public void updateVideoId(String videoId) {
        if (getArguments() == null) {
            Bundle bundle = new Bundle();
            setArguments(bundle);
        }
        getArguments().putString("videoId", videoId);
    }

    public void updateTabId(String tabId) {
        if (getArguments() == null) {
            Bundle bundle = new Bundle();
            setArguments(bundle);
        }
        getArguments().putString("tabId", tabId);
    }

    /**
     * Any broadcast carrying the registered action triggers a refresh, whatever its extras hold.
     */
    public class UnlockOrLockVideos extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshScreen();
        }
    }
}
