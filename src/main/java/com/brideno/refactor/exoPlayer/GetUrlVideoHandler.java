package com.brideno.refactor.exoPlayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brideno.core.File;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Video;
import com.brideno.helper.Config;
import com.brideno.refactor.download.DownloadHelper;
import com.brideno.refactor.usecase.request.GettingFilesVHXUseCase;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Works out the URL to play from the player arguments (see SetUpBundleHandler) as soon as it is
 * created: the downloaded file when asked for and present, otherwise a stream or file URL of the
 * video, fetching a VHX video's file list first when it has none. The result is reported on the
 * main thread unless dispose() was called.
 */
public class GetUrlVideoHandler {
    /**
     * Results are posted to the main looper, so callbacks run on the main thread whichever thread
     * produced them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CallbackData callbackData;
    private final int typeOfScreen;
    /**
     * Checked inside each posted runnable, so results posted after dispose() are dropped too.
     */
    private boolean disposed = false;

    public GetUrlVideoHandler(Bundle args, CallbackData callbackData) {
        this.callbackData = callbackData;
        // Defaults to 0 when absent.
        this.typeOfScreen = args.getInt(SetUpBundleHandler.EXTRA_TYPE_OF_SECONDAY_SCREEN, 0);
        // Work starts here, but results are always posted, so none arrives before the constructor
        // returns.
        start(args);
    }

    private void start(Bundle args) {
        String videoId = args.getString(SetUpBundleHandler.EXTRA_VIDEO_ID);
        // An empty or unknown id fails.
        final Video video = TextUtils.isEmpty(videoId) ? null : LVATabUtilities.vidAppVideos.get(videoId);
        if (video == null) {
            fail();
            return;
        }

        // A missing flag means play online.
        if (!args.getBoolean(SetUpBundleHandler.EXTRA_PLAY_ONLINE, true)) {
            String localPath = args.getString(SetUpBundleHandler.EXTRA_LOCAL_PATH);
            // length() is 0 for a missing file, so a missing or empty download falls back to the
            // online URL.
            if (!TextUtils.isEmpty(localPath) && new java.io.File(localPath).length() > 0) {
                deliver(localPath, video);
                return;
            }
        }

        String url = getOnlineUrl(video);
        if (!TextUtils.isEmpty(url)) {
            deliver(url, video);
        } else if (video.getDataSource().equals("VHX")) {
            new GettingFilesVHXUseCase(video.getSourceId()).execute(new Callback<List<File>>() {
                @Override
                public void onResponse(Call<List<File>> call, Response<List<File>> response) {
                    if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                        // The files are stored on the video so the lookup below, and later ones,
                        // can find a URL. An unsuccessful or empty response fails.
                        DownloadHelper.saveFileToVideo(video, response.body());
                        String vhxUrl = getOnlineUrl(video);
                        if (!TextUtils.isEmpty(vhxUrl)) {
                            deliver(vhxUrl, video);
                            return;
                        }
                    }
                    fail();
                }

                @Override
                public void onFailure(Call<List<File>> call, Throwable t) {
                    fail();
                }
            });
        } else {
            fail();
        }
    }

    /**
     * Audio items play their audio file. Otherwise an adaptive stream wins, then the
     * standard-definition file, then high and low definition, then the download file.
     */
    private static String getOnlineUrl(Video video) {
        String filename = video.getOriginalFilename();
        // contains, not endsWith, so ".mp3" or ".wav" anywhere in the name counts.
        if (filename != null && (filename.contains(".mp3") || filename.contains(".wav"))) {
            return Config.getUrlMp3(filename);
        }
        String[] candidates = {video.getStreamUrl(), video.getSDFileUrl(), video.getHDFileUrl(),
                video.getLDFileUrl(), video.getDownloadFileUrl()};
        for (String candidate : candidates) {
            if (!TextUtils.isEmpty(candidate)) {
                return candidate;
            }
        }
        // Empty means nothing playable.
        return "";
    }

    private void deliver(final String url, final Video video) {
        final InfoChromecast infoChromecast = new InfoChromecast(video.getVideoId(), typeOfScreen);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed && callbackData != null) {
                    callbackData.onPlayVideo(url, infoChromecast);
                }
            }
        });
    }

    private void fail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed && callbackData != null) {
                    callbackData.onFailPlayVideo();
                }
            }
        });
    }

    /**
     * Drops any result still to come.
     */
    public void dispose() {
        disposed = true;
        // Clears runnables not yet run. The disposed flag covers results posted later by the
        // network callback.
        handler.removeCallbacksAndMessages(null);
    }

    public interface CallbackData {
        void onPlayVideo(String url, InfoChromecast infoChromecast);

        void onFailPlayVideo();
    }
}
