package com.brideno.refactor.download;

import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.refactor.download.collection.CollectionDownloader;
import com.brideno.refactor.download.data.DownloadSharePreferences;

/**
 * Dispatches the end of a single-video download: a video that belongs to a collection download is
 * reported to the CollectionDownloader, and a finished download is announced with the download
 * broadcast (the stored video status rides along so lists can tell collection videos apart).
 */
public class LVADownloadManager {
    private static LVADownloadManager instance;

    private LVADownloadManager() {
    }

    public static LVADownloadManager getInstance() {
        if (instance == null) {
            instance = new LVADownloadManager();
        }
        return instance;
    }

    /**
     * @param status 3 completed, 1 waiting for a connection, 2 failed, 4 error
     */
    public void triggerDownloaded(Video video, int status) {
        if (video == null) {
            return;
        }
        // Read once, so the collection check and the reload see the same stored status.
        String modeStore = DownloadSharePreferences.getInstance().getStatusVideo(video.getVideoId());
        if (isCollectionVideo(modeStore)) {
            CollectionDownloader.getInstance().onVideoDownloaded(video, status);
        }
        if (status == DownloadHelper.STATUS_COMPLETED) {
            // Only completions reload the downloads list. Other statuses reach only the collection
            // downloader.
            Utilities.reloadDownloadFragment(1, video.getVideoId(), modeStore);
        }
    }

    /**
     * A cancel reaches only the collection downloader and does not reload the list.
     */
    public void triggerDownloadCanceled(Video video) {
        if (video == null) {
            return;
        }
        if (isCollectionVideo(DownloadSharePreferences.getInstance().getStatusVideo(video.getVideoId()))) {
            CollectionDownloader.getInstance().onVideoCanceled(video);
        }
    }

    /**
     * "collection" marks a video of a collection download; "downloaded" is such a video the user
     * removed from the downloads list.
     */
    private static boolean isCollectionVideo(String modeStore) {
        return modeStore.equals("collection") || modeStore.equals("downloaded");
    }
}
