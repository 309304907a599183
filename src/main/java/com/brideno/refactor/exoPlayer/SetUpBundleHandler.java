package com.brideno.refactor.exoPlayer;

import android.net.Uri;
import android.os.Bundle;

import com.brideno.core.Video;
import com.brideno.refactor.download.video.VideoHelper;

/**
 * Builds the arguments of the player fragments and activities.
 */
public class SetUpBundleHandler {
    /**
     * These keys are public so that the code that builds a bundle and the screens that read it use
     * the same strings.
     */
    public static final String EXTRA_VIDEO_ID = "com.brideno.EXTRA_VIDEO_ID";
    public static final String EXTRA_VIDEO_IN_TIME = "com.brideno.EXTRA_VIDEO_IN_TIME";
    public static final String EXTRA_PLAY_ONLINE = "com.brideno.EXTRA_PLAY_ONLINE";
    public static final String EXTRA_LOCAL_PATH = "com.brideno.EXTRA_LOCAL_PATH";
    public static final String EXTRA_TAB_ID = "com.brideno.EXTRA_TAB_ID";
    public static final String EXTRA_TYPE_OF_SECONDAY_SCREEN = "com.brideno.EXTRA_TYPE_OF_SECONDAY_SCREEN";

    /**
     * Streams the video, starting at videoInTime (milliseconds, as text).
     */
    public static Bundle playVideoOnline(Video video, String videoInTime) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_VIDEO_ID, video.getVideoId());
        bundle.putString(EXTRA_VIDEO_IN_TIME, videoInTime);
        // Always true here; playVideoFromFile reuses this bundle and sets it back to false.
        bundle.putBoolean(EXTRA_PLAY_ONLINE, true);
        bundle.putString(EXTRA_TAB_ID, video.getTabId());
        return bundle;
    }

    /**
     * Plays the downloaded copy of the video, starting at videoInTime (milliseconds, as text).
     */
    public static Bundle playVideoFromFile(Video video, String videoInTime) {
        // Starts from the online bundle, so the video id, start time and tab id match streaming.
        // Only the flag changes and the local path is added.
        Bundle bundle = playVideoOnline(video, videoInTime);
        bundle.putBoolean(EXTRA_PLAY_ONLINE, false);
        // A null path is still stored under EXTRA_LOCAL_PATH.
        String localPath = VideoHelper.getUrlDownloadVideo(video);
        // The path is kept as a plain file path, also when the download is given as a file:// URL.
        if (localPath != null && localPath.startsWith("file:")) {
            localPath = Uri.parse(localPath).getPath();
        }
        bundle.putString(EXTRA_LOCAL_PATH, localPath);
        return bundle;
    }
}
