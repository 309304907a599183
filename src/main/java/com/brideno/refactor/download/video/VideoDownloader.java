/*
 * Starts, cancels and checks downloads of videos, audio and PDFs, choosing a source URL for each
 * video and running the transfer as a VideoDownloadTask on AsyncTask's shared thread pool. A
 * single lazily created instance holds one DownloadCallback at a time, and a static map of running
 * tasks keyed by video id lets progress be replayed to a newly attached callback and lets tasks be
 * cancelled later. VHX videos that have no usable cached file first fetch their file list through
 * GettingFilesVHXUseCase, and its inner Callback resumes at startDownload. DownloadVideoHelper
 * works out a video's status from the length of the file at a new or an old storage path, compared
 * with the expected size.
 */
package com.brideno.refactor.download.video;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brideno.core.File;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.details_video.DownloadCallback;
import com.brideno.helper.Config;
import com.brideno.helper.SharedPreferences;
import com.brideno.refactor.download.DownloadHelper;
import com.brideno.refactor.download.LVADownloadManager;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.pdf.PDFDownloader;
import com.brideno.refactor.handler.download.SubtitleHandler;
import com.brideno.refactor.usecase.request.GettingFilesVHXUseCase;
import com.brideno.utilities.IssueLoggingReport;
import com.brideno.utilities.NonFatalException;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import retrofit2.Call;
import retrofit2.Response;

public class VideoDownloader {
    /**
     * Keyed by video id. An entry is added only after the executor has accepted the task, and it
     * is removed by cancelDownloadVideo or removeOutMap. The map is static, so it is shared by
     * every instance, including subclass instances.
     */
    private static final HashMap<String, VideoDownloadTask> videoDownloadTasks = new HashMap<>();
    private DownloadCallback downloadCallback;
    private static VideoDownloader instance;

    protected VideoDownloader() {
    }

    /**
     * Replaces any earlier callback. If a task for the new callback's id is already running, its
     * current progress is pushed at once, so a screen that re-attaches shows the right value
     * without waiting for the next update.
     */
    public void setDownloadCallback(DownloadCallback callback) {
        this.downloadCallback = callback;
        if (callback != null) {
            VideoDownloadTask downloadTask = videoDownloadTasks.get(callback.getCallbackId());
            if (downloadTask != null) {
                downloadCallback.onDownloadProgress(downloadTask.getProgress());
            }
        }
    }

    /**
     * Only one callback is held, so this returns it only when its id is non-empty and equals the
     * requested id. Any other lookup gets null, and notifications for that video are dropped.
     */
    public DownloadCallback getDownloadCallback(String downloadCallbackId) {
        if (downloadCallback!= null) {
            String callbackId = downloadCallback.getCallbackId();
            if (!TextUtils.isEmpty(callbackId) && callbackId.equals(downloadCallbackId)) {
                return downloadCallback;
            }
        }
        return null;
    }

    /**
     * Lazy creation with no synchronization.
     */
    public static VideoDownloader getInstance() {
        if (instance == null) {
            instance = new VideoDownloader();
        }
        return instance;
    }

    /**
     * Routing order decides the URL. Data source "VHX" comes first, then a filename ending in
     * ".pdf", then a filename containing ".mp3" or ".wav", and then the generic files map. For
     * example, a VHX video whose files have no match for the default quality triggers a remote
     * file fetch. getDataSource() is dereferenced directly, so it must not be null.
     */
    public void download(Video video) {
        if (video == null) return;
        if (video.getDataSource().equals("VHX")) {
            File file = null;
            if (video.getFiles() != null) {
                file = DownloadHelper.getFileFollowQualityFromDefaultDownloadSetting(video.getFiles().values());
            }
            if (file != null) {
                startDownload(file.getUrl(), video);
            } else {
                GettingFilesVHXUseCase gettingFilesVHXUseCase = new GettingFilesVHXUseCase(video.getSourceId());
                gettingFilesVHXUseCase.execute(new Callback(video.getVideoId()));
                // While the file-list request is pending, a progress of 1 shows the screen that
                // work has begun.
                DownloadCallback callback = getDownloadCallback(video.getVideoId());
                if (callback != null) {
                    callback.onDownloadProgress(1);
                }
            }
        } else if (video.getOriginalFilename() != null && video.getOriginalFilename().endsWith(".pdf")) {
            PDFDownloader.getInstance().startDownload(video);
        } else if (video.getOriginalFilename() != null && (video.getOriginalFilename().contains(".mp3") || video.getOriginalFilename().contains(".wav"))) {
            startDownload(Config.getUrlMp3(video.getOriginalFilename()), video);
        } else if (video.getFiles() != null) {
            File file = DownloadHelper.getFileFollowQualityFromDefaultDownloadSetting(video.getFiles().values());
            if (file != null) {
                startDownload(file.getDownloadFileUrl(), video);
            } else {
                displayErrorDownload(video.getVideoId());
            }

        } else {
            displayErrorDownload(video.getVideoId());
        }
    }

    /**
     * The running task is cancelled and its map entry dropped, and the entry is removed even when
     * no task exists. PDF downloads are also cancelled, then partial files are deleted, the
     * manager is told, and finally each subtitle download is cancelled.
     */
    public void cancelDownloadVideo(Video video) {
        if (video == null) return;
        VideoDownloadTask task = videoDownloadTasks.get(video.getVideoId());
        if (task != null) {
            task.cancel(true);
        }
        videoDownloadTasks.remove(video.getVideoId());
        if (video.isPdfFile()) {
            PDFDownloader.getInstance().cancel(video);
        }
        deleteDownloadFile(video);
        LVADownloadManager.getInstance().triggerDownloadCanceled(video);
        List<com.brideno.core.File> subTitleFiles = video.getSubtitleFile();
        if (subTitleFiles != null && subTitleFiles.size() > 0) {
            for (com.brideno.core.File subtitleFile : subTitleFiles) {
                SubtitleHandler.getInstance().cancelDownload(subtitleFile);
            }
        }
    }

    /**
     * Removes the media file and subtitle downloads, plus the cached VHX file list when the source
     * is VHX. It then reloads the downloads screen with whatever status DownloadSharePreferences
     * still holds for the id.
     */
    public void deleteDownloadFile(Video video) {
        if (video == null) return;
        DownloadVideoHelper.deleteVideo(video);
        List<com.brideno.core.File> subtitleFiles = video.getSubtitleFile();
        if (subtitleFiles != null && subtitleFiles.size() > 0) {
            for (com.brideno.core.File subtitleFile : subtitleFiles) {
                SubtitleHandler.getInstance().deleteDownload(subtitleFile);
            }
        }
        if (video.getDataSource().equals("VHX")) {
            SharedPreferences.removeFileForVHX(LVATabUtilities.context, video.getVideoId());
        }
        String modeStore = DownloadSharePreferences.getInstance().getStatusVideo(video.getVideoId());
        Utilities.reloadDownloadFragment(1, video.getVideoId(), modeStore);
    }

    /**
     * A null or empty URL goes straight to the error path.
     */
    private void startDownload(String urlDownload, Video video) {
        if (video == null) return;
        if (urlDownload != null && !urlDownload.equals("")) {
            VideoDownloadTask downloadTask = createVideoDownloadTask(video);
            try {
                // The task is stored in the map only after executeOnExecutor returns, so a
                // rejected task never appears there. Subtitle downloads start only once the video
                // task is accepted.
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlDownload);
                videoDownloadTasks.put(video.getVideoId(), downloadTask);
                List<com.brideno.core.File> subtitleFiles = video.getSubtitleFile();
                if (subtitleFiles != null && subtitleFiles.size() > 0) {
                    for (com.brideno.core.File subtitleFile : subtitleFiles) {
                        SubtitleHandler.getInstance().startDownload(subtitleFile);
                    }
                }
            } catch (RejectedExecutionException ex) {
                DownloadCallback callback = getDownloadCallback(video.getVideoId());
                if (callback != null) {
                    callback.onFailed(LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.maximum_download_message)));
                }
                return;
            } catch (IllegalStateException illegalStateException) {
                illegalStateException.printStackTrace();
                DownloadCallback callback = getDownloadCallback(video.getVideoId());
                if (callback != null) {
                    callback.onFailed(LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.dv_message_download_video_error)));
                }
                return;
            }
            // The VHX file list is saved as JSON keyed by video id, and deleteDownloadFile removes
            // it again.
            if (video.getDataSource().equals("VHX")) {
                try {
                    String json = new Gson().toJson(video.getFiles());
                    SharedPreferences.setFileJsonForVHX(LVATabUtilities.context, json, video.getVideoId());
                } catch (Throwable throwable) {
                    // caching the VHX file list is best effort
                }
            }
        } else {
            displayErrorDownload(video.getVideoId());
        }
    }

    /**
     * Notifies the matching callback if there is one. It always reports STATUS_ERROR to the
     * download manager for the video looked up in LVATabUtilities.vidAppVideos.
     */
    public void displayErrorDownload(String videoId) {
        DownloadCallback callback = getDownloadCallback(videoId);
        if (callback != null) {
            callback.onFailed(LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.dv_message_download_video_error)));
        }
        LVADownloadManager.getInstance().triggerDownloaded(LVATabUtilities.vidAppVideos.get(videoId), DownloadHelper.STATUS_ERROR);
    }

    /**
     * Factory hook, so subclasses can supply their own task type.
     */
    protected VideoDownloadTask createVideoDownloadTask(Video video) {
        return new VideoDownloadTask(video);
    }

    public void removeOutMap(String videoId) {
        videoDownloadTasks.remove(videoId);
    }

    public DownloadStatus isDownload(Video video) {
        return DownloadVideoHelper.isDownloaded(video);
    }

    static class DownloadVideoHelper {
        /**
         * A negative file size means the size is unknown, so the status is PENDING. The file at
         * the new path (directory plus video id) takes priority, and any copy left at the old path
         * is deleted. File.length() returns 0 for a missing file, so a missing new file falls back
         * to the old path. There, a partial copy is deleted and reported PENDING so it is fetched
         * again, while a complete one is reported through checkFileAlreadySaved.
         */
        static DownloadStatus isDownloaded(Video video) {
            if (video == null) return DownloadStatus.UNKNOWN;
            if (video.getFileSize() < 0) return DownloadStatus.PENDING;
            java.io.File fileNewPath = new java.io.File(Config.getNewPathStorageDownloadedVideos(video.getVideoId()) + java.io.File.separator + video.getVideoId());

            if (fileNewPath.length() != 0) {
                java.io.File fileOldPath = new java.io.File(Config.getOldPathStorageDownloadedVideos(video.getVideoId()));
                if (fileOldPath.length() != 0) {
                    fileOldPath.delete();
                }
            } else {
                java.io.File fileOldPath = new java.io.File(Config.getOldPathStorageDownloadedVideos(video.getVideoId()));
                if (fileOldPath.length() != 0) {
                    if (checkFileAlreadySaved(fileOldPath.length(), video) == DownloadStatus.DOWNLOADING) {
                        fileOldPath.delete();
                        return DownloadStatus.PENDING;
                    } else return checkFileAlreadySaved(fileOldPath.length(), video);
                }
            }
            return checkFileAlreadySaved(fileNewPath.length(), video);
        }

        /**
         * Allows a 0.01% shortfall. With an expected size of 10,000,000 bytes, lengths below
         * 9,999,000 are DOWNLOADING and lengths from 9,999,000 up are DOWNLOADED. A length of 0 is
         * PENDING.
         */
        static DownloadStatus checkFileAlreadySaved(long fileLengthAlreadySaved, Video video) {
            if (video == null) return DownloadStatus.UNKNOWN;
            if (fileLengthAlreadySaved == 0) return DownloadStatus.PENDING;
            else if (fileLengthAlreadySaved < (0.9999 * video.getFileSize())) {
                return DownloadStatus.DOWNLOADING;
            }
            return DownloadStatus.DOWNLOADED;
        }

        /**
         * Tries the new path first and falls back to the old path when the new file is empty or
         * missing. After deleting, it sets the size to -1 so isDownloaded reports PENDING.
         */
        static void deleteVideo(Video video) {
            if (video == null) return;
            java.io.File videoFile = new java.io.File(Config.getNewPathStorageDownloadedVideos(video.getVideoId()) + java.io.File.separator + video.getVideoId());
            if (videoFile.length() == 0) {
                videoFile = new java.io.File(Config.getOldPathStorageDownloadedVideos(video.getVideoId()));
            }

            if (videoFile.length() != 0) {
                videoFile.delete();
                video.setFileSize(-1);
            }
        }
    }

    /**
     * An inner class, so its results call startDownload and displayErrorDownload on the enclosing
     * downloader.
     */
    class Callback implements retrofit2.Callback<List<File>> {
        private String videoId;

        Callback(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void onResponse(Call<List<File>> call, Response<List<File>> response) {
            // The fetched list is saved onto the video before startDownload, so the VHX JSON cache
            // holds the new files. Every path that does not start a download reaches
            // displayErrorDownload: an unsuccessful response, a null body, an empty list, a video
            // missing from vidAppVideos, or no file for the default quality.
            if (response.isSuccessful() && response.body() != null) {
                Video video = LVATabUtilities.vidAppVideos.get(videoId);
                List<File> files = response.body();
                if (video != null && files.size() > 0) {
                    File fileForDownload = DownloadHelper.getFileFollowQualityFromDefaultDownloadSetting(files);
                    DownloadHelper.saveFileToVideo(video, files);
                    if (fileForDownload != null) {
                        startDownload(fileForDownload.getUrl(), video);
                        return;
                    }
                }
            } else {
                IssueLoggingReport.addLoggingError(call);
                IssueLoggingReport.logReportIssue(new NonFatalException(response.toString()));
            }
            displayErrorDownload(videoId);
        }

        @Override
        public void onFailure(Call<List<File>> call, Throwable t) {
            DownloadCallback callback = getDownloadCallback(videoId);
            if (callback != null) {
                callback.onFailed(LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.dv_message_download_video_error)));
            }
            IssueLoggingReport.addLoggingError(call);
            IssueLoggingReport.logReportIssue(t);
        }
    }
}
