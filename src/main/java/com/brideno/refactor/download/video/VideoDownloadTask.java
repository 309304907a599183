/*
 * Runs one video download as an AsyncTask. doInBackground streams urls[0] into the video's storage
 * file through DownloadHelper.fetchToFile, whose Transfer callbacks supply cancellation, the
 * announced size and whole-percent progress. onProgressUpdate forwards each new percent on the UI
 * thread. onPostExecute drops the task from VideoDownloader, stores the final size or builds a
 * failure message for the callback, and then always reports the status to LVADownloadManager.
 */
package com.brideno.refactor.download.video;

import android.os.AsyncTask;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.core.details_video.DownloadCallback;
import com.brideno.helper.Config;
import com.brideno.refactor.download.DownloadHelper;
import com.brideno.refactor.download.LVADownloadManager;
import com.brideno.refactor.download.data.DownloadSharePreferences;

/**
 * Fetches one video file over HTTP into {@code Config.getNewPathStorageDownloadedVideos(id)/id},
 * reporting the percentage to the callback VideoDownloader holds for this video and the result to
 * the download manager.
 */
public class VideoDownloadTask extends AsyncTask<String, Integer, Integer> {
    private final Video video;
    /**
     * Written on the background thread in onProgress and read through getProgress from other
     * threads, hence volatile.
     */
    private volatile int progress = 0;

    public VideoDownloadTask(Video video) {
        this.video = video;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected Integer doInBackground(String... urls) {
        java.io.File target = new java.io.File(Config.getNewPathStorageDownloadedVideos(video.getVideoId()), video.getVideoId());
        return DownloadHelper.fetchToFile(urls[0], target, new DownloadHelper.Transfer() {
            @Override
            public boolean isCancelled() {
                // Lets fetchToFile see a cancel() on this task and stop the transfer.
                return VideoDownloadTask.this.isCancelled();
            }

            @Override
            public void onStart(long totalBytes) {
                // A negative size keeps the video PENDING until the length is known at the end.
                video.setFileSize((int) totalBytes);
            }

            @Override
            public void onProgress(long downloadedBytes, long totalBytes) {
                if (totalBytes > 0) {
                    // Multiplying before dividing keeps whole percents, e.g. 512 of 2048 bytes
                    // gives 51200 / 2048 = 25; only changed values are published, and an unknown
                    // total (0 or less) publishes none.
                    int percent = (int) (downloadedBytes * 100 / totalBytes);
                    if (percent != progress) {
                        progress = percent;
                        publishProgress(percent);
                    }
                }
            }
        });
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Updates still queued after a cancel are dropped.
        if (isCancelled()) {
            return;
        }
        DownloadCallback callback = VideoDownloader.getInstance().getDownloadCallback(video.getVideoId());
        if (callback != null) {
            callback.onDownloadProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        VideoDownloader.getInstance().removeOutMap(video.getVideoId());
        DownloadCallback callback = VideoDownloader.getInstance().getDownloadCallback(video.getVideoId());
        if (status == DownloadHelper.STATUS_COMPLETED) {
            // A size still negative means the length was never announced, so it is measured on
            // disk; saving it lets VideoHelper.getStatusDownload restore it in a later run.
            if (video.getFileSize() < 0) {
                java.io.File file = new java.io.File(Config.getNewPathStorageDownloadedVideos(video.getVideoId()), video.getVideoId());
                video.setFileSize((int) file.length());
            }
            DownloadSharePreferences.getInstance().saveVideoFileSize(video.getVideoId(), video.getFileSize());
            if (callback != null) {
                callback.onCompleted();
            }
        } else if (callback != null) {
            int message;
            // STATUS_WAITING_CONNECTION maps to the no-connection text, STATUS_ERROR to the
            // no-space text, and any other failure to the generic download error.
            if (status == DownloadHelper.STATUS_WAITING_CONNECTION) {
                message = R.string.no_internet_connection;
            } else if (status == DownloadHelper.STATUS_ERROR) {
                message = R.string.no_space_left_on_device;
            } else {
                message = R.string.dv_message_download_video_error;
            }
            callback.onFailed(LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(message)));
        }
        // The manager is told for every status, including when no callback is registered.
        LVADownloadManager.getInstance().triggerDownloaded(video, status);
    }
}
