/*
 * Fetches PDF items on a pool thread into a ".part" file and renames it under the app files dir
 * once complete. Membership in downloadingIds both marks a running fetch and keeps it alive:
 * cancel removes the id, which makes the transfer's isCancelled turn true, and onFinished then
 * drops the result. Progress and results are posted to the main looper and go to the callback
 * found by getCallback. Every finished fetch that was not cancelled is also passed to
 * LVADownloadManager with its status.
 */
package com.brideno.refactor.download.pdf;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.core.details_video.DownloadCallback;
import com.brideno.refactor.download.DownloadHelper;
import com.brideno.refactor.download.LVADownloadManager;
import com.brideno.refactor.download.video.VideoDownloader;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Downloads PDF items for offline reading into the app's files dir ({@code pdf/<videoId>.pdf}).
 * The file appears only once complete, so its presence means "downloaded".
 */
public class PDFDownloader {
    private static PDFDownloader instance;
    /**
     * Listeners keyed by download id, read only in tasks posted to the main looper.
     */
    private final Map<String, DownloadCallback> callbacks = new HashMap<>();
    /**
     * Synchronized because the worker thread polls it in isCancelled while the main thread adds
     * and removes ids.
     */
    private final Set<String> downloadingIds = Collections.synchronizedSet(new HashSet<>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PDFDownloader() {
    }

    public static PDFDownloader getInstance() {
        if (instance == null) {
            instance = new PDFDownloader();
        }
        return instance;
    }

    public java.io.File getDownloadedFile(Video video) {
        return new java.io.File(new java.io.File(LVATabUtilities.context.getFilesDir(), "pdf"), video.getVideoId() + ".pdf");
    }

    public boolean hasDownloaded(Video video) {
        return video != null && getDownloadedFile(video).exists();
    }

    public boolean isDownloading(Video video) {
        return video != null && downloadingIds.contains(video.getVideoId());
    }

    public void setDownloadCallback(String downloadId, DownloadCallback callback) {
        callbacks.put(downloadId, callback);
    }

    public void removeCallback(String downloadId) {
        callbacks.remove(downloadId);
    }

    /**
     * The callback set here for the item, else the one VideoDownloader holds for it.
     */
    private DownloadCallback getCallback(String downloadId) {
        DownloadCallback callback = callbacks.get(downloadId);
        return callback != null ? callback : VideoDownloader.getInstance().getDownloadCallback(downloadId);
    }

    public void startDownload(Video video) {
        // A second start for an item that is already being fetched is ignored.
        if (video == null || downloadingIds.contains(video.getVideoId())) {
            return;
        }
        final String videoId = video.getVideoId();
        final String url = video.getUrlPlay();
        final java.io.File target = getDownloadedFile(video);
        final java.io.File partial = new java.io.File(target.getPath() + ".part");
        downloadingIds.add(videoId);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            int status = DownloadHelper.fetchToFile(url, partial, new DownloadHelper.Transfer() {
                // The last percent posted. It starts at -1 so the first report always goes out,
                // and only the worker thread touches it.
                private int progress = -1;

                @Override
                public boolean isCancelled() {
                    return !downloadingIds.contains(videoId);
                }

                @Override
                public void onStart(long totalBytes) {
                }

                @Override
                public void onProgress(long downloadedBytes, long totalBytes) {
                    // When the total is unknown (zero or less), no progress is reported.
                    if (totalBytes > 0) {
                        // Whole percent rounded down; for example, 512 of 2048 bytes gives 25. It
                        // is computed in long so large files don't overflow before the division.
                        int percent = (int) (downloadedBytes * 100 / totalBytes);
                        // Posts only when the whole percent changes, so one transfer sends at most
                        // 101 updates however many chunks it reads.
                        if (percent != progress) {
                            progress = percent;
                            mainHandler.post(() -> {
                                DownloadCallback callback = getCallback(videoId);
                                // Checked again on the main looper, since a cancel may land
                                // between posting and running.
                                if (callback != null && !isCancelled()) {
                                    callback.onDownloadProgress(percent);
                                }
                            });
                        }
                    }
                }
            });
            // If the rename fails, no final file exists, so the partial data is dropped and the
            // fetch counts as failed.
            if (status == DownloadHelper.STATUS_COMPLETED && !partial.renameTo(target)) {
                partial.delete();
                status = DownloadHelper.STATUS_FAILED;
            }
            final int result = status;
            mainHandler.post(() -> onFinished(video, result));
        });
    }

    private void onFinished(Video video, int status) {
        // A download cancelled meanwhile is no longer listed, keeps no file that its transfer
        // finished after the cancel, and reports nothing.
        if (!downloadingIds.remove(video.getVideoId())) {
            delete(video);
            return;
        }
        DownloadCallback callback = getCallback(video.getVideoId());
        if (callback != null) {
            if (status == DownloadHelper.STATUS_COMPLETED) {
                callback.onCompleted();
            } else {
                // A wait for a connection shows the no-connection text, an error shows the
                // no-space text, and any other failure shows the generic error.
                int message = status == DownloadHelper.STATUS_WAITING_CONNECTION ? R.string.no_internet_connection
                        : status == DownloadHelper.STATUS_ERROR ? R.string.no_space_left_on_device
                        : R.string.dv_message_download_video_error;
                callback.onFailed(LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(message)));
            }
        }
        // Sent for both completed and failed fetches, whether or not a callback was found.
        LVADownloadManager.getInstance().triggerDownloaded(video, status);
    }

    /**
     * Stops a running download of the item and removes its file.
     */
    public void cancel(Video video) {
        // Removing the id is what stops the transfer; the file is also deleted right away.
        downloadingIds.remove(video.getVideoId());
        delete(video);
    }

    public void delete(Video video) {
        if (video != null) {
            getDownloadedFile(video).delete();
        }
    }
}
