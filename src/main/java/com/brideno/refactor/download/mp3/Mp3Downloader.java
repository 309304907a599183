/*
 * Fetches resource files on a pool thread into a ".part" file, then renames that file into the
 * "mp3" folder of the app files dir and reports the result on the main looper. The methods
 * download, cancel and onFinished share two id sets. downloadingIds blocks a second fetch of the
 * same resource until onFinished clears it, and the running transfer polls canceledIds to learn
 * when to stop. Every result except a cancellation goes to the collection downloader, and a
 * finished audio file also reloads the audio list.
 */
package com.brideno.refactor.download.mp3;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Resource;
import com.brideno.core.Utilities;
import com.brideno.refactor.download.DownloadHelper;
import com.brideno.refactor.download.collection.CollectionDownloader;

import java.util.HashSet;
import java.util.Set;

/**
 * Downloads and deletes the files of resources (audio first of all, and the other resource files
 * of a downloaded collection) into the app's files dir ({@code resources/<resourceId>.<type>}).
 * The file appears only once complete, so its presence means "downloaded".
 */
public class Mp3Downloader {
    private static Mp3Downloader instance;
    /**
     * Ids of resources with a transfer in flight. An id is added in download and removed only in
     * onFinished, so a cancelled id stays here until its transfer ends.
     */
    private final Set<String> downloadingIds = new HashSet<>();
    /**
     * The worker thread reads this set through isCancelled, so every access is synchronized on the
     * set itself.
     */
    private final Set<String> canceledIds = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Mp3Downloader() {
    }

    public static Mp3Downloader getInstance() {
        if (instance == null) {
            instance = new Mp3Downloader();
        }
        return instance;
    }

    public java.io.File getDownloadedFile(Resource resource) {
        // With no type the file name is the bare id; with type "mp3" and id "42" it is "42.mp3".
        String name = TextUtils.isEmpty(resource.getType()) ? resource.getResourceId() : resource.getResourceId() + "." + resource.getType();
        return new java.io.File(new java.io.File(LVATabUtilities.context.getFilesDir(), "mp3"), name);
    }

    public boolean hasDownloaded(Resource resource) {
        return resource != null && getDownloadedFile(resource).exists();
    }

    /**
     * Fetches the resource file in the background; the result goes to the collection download
     * (3 completed, otherwise failed) and a finished audio file refreshes the audio downloads.
     */
    public void download(Resource resource) {
        if (resource == null || downloadingIds.contains(resource.getResourceId())) {
            return;
        }
        final String resourceId = resource.getResourceId();
        final String url = resource.getFullUrl();
        final java.io.File target = getDownloadedFile(resource);
        final java.io.File partial = new java.io.File(target.getPath() + ".part");
        downloadingIds.add(resourceId);
        // Clears a cancel left over from an earlier run of the same resource, which would
        // otherwise stop this new transfer at once.
        synchronized (canceledIds) {
            canceledIds.remove(resourceId);
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            int status = DownloadHelper.fetchToFile(url, partial, new DownloadHelper.Transfer() {
                @Override
                public boolean isCancelled() {
                    synchronized (canceledIds) {
                        return canceledIds.contains(resourceId);
                    }
                }

                @Override
                public void onStart(long totalBytes) {
                }

                @Override
                public void onProgress(long downloadedBytes, long totalBytes) {
                }
            });
            // If the rename fails, no final file exists, so the partial data is dropped and the
            // item is reported as failed.
            if (status == DownloadHelper.STATUS_COMPLETED && !partial.renameTo(target)) {
                partial.delete();
                status = DownloadHelper.STATUS_FAILED;
            }
            final int result = status;
            // Hands the result back to the main looper, so the collection downloader and the audio
            // list are called there and not on the pool thread.
            mainHandler.post(() -> onFinished(resource, result));
        });
    }

    private void onFinished(Resource resource, int status) {
        downloadingIds.remove(resource.getResourceId());
        // A cancelled transfer reports nothing to the collection downloader.
        if (status == DownloadHelper.STATUS_CANCELED) {
            return;
        }
        CollectionDownloader.getInstance().onResourceDownloaded(resource, status);
        if (status == DownloadHelper.STATUS_COMPLETED && resource.isMp3()) {
            Utilities.reloadAudioFragment();
        }
    }

    public void cancel(Resource resource) {
        // Only a running transfer can be marked. A cancel for an idle resource is ignored, so it
        // cannot block a later download.
        if (resource != null && downloadingIds.contains(resource.getResourceId())) {
            synchronized (canceledIds) {
                canceledIds.add(resource.getResourceId());
            }
        }
    }

    public void deleteDownloaded(Resource resource) {
        if (resource != null) {
            getDownloadedFile(resource).delete();
        }
    }
}
