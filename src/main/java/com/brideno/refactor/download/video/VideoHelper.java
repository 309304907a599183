package com.brideno.refactor.download.video;

import android.view.View;

import com.brideno.core.Video;
import com.brideno.core.details_video.DownloadCallback;
import com.brideno.core.details_video.views.DownloadProgressBar;
import com.brideno.helper.Config;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.pdf.PDFDownloader;

/**
 * Static facade over VideoDownloader (and PDFDownloader for PDF items) for the screens and the JS
 * bridge.
 */
public class VideoHelper {

    /**
     * DOWNLOADED when the local file is complete, DOWNLOADING while it is being written, PENDING
     * when there is none, UNKNOWN without a video.
     */
    public static DownloadStatus getStatusDownload(Video video) {
        if (video == null) {
            return DownloadStatus.UNKNOWN;
        }
        if (video.isPdfFile()) {
            if (PDFDownloader.getInstance().hasDownloaded(video)) {
                return DownloadStatus.DOWNLOADED;
            }
            return PDFDownloader.getInstance().isDownloading(video) ? DownloadStatus.DOWNLOADING : DownloadStatus.PENDING;
        }
        // A negative size means the size is not known.
        if (video.getFileSize() < 0) {
            // The size of a file finished in an earlier run is restored, so the file counts as
            // complete again.
            long savedSize = DownloadSharePreferences.getInstance().getVideoFileSize(video.getVideoId());
            if (savedSize > 0) {
                video.setFileSize((int) savedSize);
            }
        }
        // For videos that are not PDFs, VideoDownloader decides the status from the size set
        // above.
        return VideoDownloader.getInstance().isDownload(video);
    }

    /**
     * @param callback receives progress and the result; null keeps the callback already attached
     */
    public static void download(Video video, DownloadCallback callback) {
        if (video == null) {
            return;
        }
        // A null callback leaves the callback already set on VideoDownloader in place.
        if (callback != null) {
            VideoDownloader.getInstance().setDownloadCallback(callback);
        }
        VideoDownloader.getInstance().download(video);
    }

    public static void cancel(Video video) {
        VideoDownloader.getInstance().cancelDownloadVideo(video);
    }

    public static void delete(Video video) {
        if (video == null) {
            return;
        }
        // A PDF is deleted through both PDFDownloader and VideoDownloader.
        if (video.isPdfFile()) {
            PDFDownloader.getInstance().delete(video);
        }
        VideoDownloader.getInstance().deleteDownloadFile(video);
    }

    /**
     * @return the local path of the downloaded file, "" when the video is not downloaded
     */
    public static String getUrlDownloadVideo(Video video) {
        // This check can restore the saved file size as a side effect.
        if (getStatusDownload(video) != DownloadStatus.DOWNLOADED) {
            return "";
        }
        if (video.isPdfFile()) {
            return PDFDownloader.getInstance().getDownloadedFile(video).getAbsolutePath();
        }
        java.io.File file = new java.io.File(Config.getNewPathStorageDownloadedVideos(video.getVideoId()), video.getVideoId());
        // A length of 0, which a missing file also gives, falls back to the old storage path. That
        // path is returned whether or not it exists.
        if (file.length() == 0) {
            file = new java.io.File(Config.getOldPathStorageDownloadedVideos(video.getVideoId()));
        }
        return file.getAbsolutePath();
    }

    /**
     * Binds a download button to a video and shows its current state; items that cannot be
     * downloaded hide the button.
     */
    public static void setupDownloadButton(DownloadStatus status, DownloadProgressBar downloadProgressBar, Video video, DownloadProgressBar.DeleteVideo deleteVideo) {
        if (downloadProgressBar == null || video == null) {
            return;
        }
        // PDFs are fetched from their play URL, other items from their download file URL.
        downloadProgressBar.setSourceData(video.getVideoId(), video.getTitle(), video.isPdfFile() ? video.getUrlPlay() : video.getDownloadFileUrl());
        downloadProgressBar.setDeleteVideo(deleteVideo);
        // PDFs and audio keep the button even when isDownloadable is false.
        if (!video.isDownloadable() && !video.isPdfFile() && !video.isAudio()) {
            downloadProgressBar.setVisibility(View.GONE);
            return;
        }
        downloadProgressBar.setVisibility(View.VISIBLE);
        if (status == DownloadStatus.DOWNLOADED) {
            downloadProgressBar.updateCompleted();
        } else if (status == DownloadStatus.DOWNLOADING) {
            downloadProgressBar.updateDownloading();
        } else {
            // PENDING, UNKNOWN and any other status show the pending state.
            downloadProgressBar.updatePending();
        }
    }
}
