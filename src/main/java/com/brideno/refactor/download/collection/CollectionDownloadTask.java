package com.brideno.refactor.download.collection;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.refactor.download.DownloadHelper;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.data.IParamDownload;
import com.brideno.refactor.download.mp3.Mp3Downloader;
import com.brideno.refactor.download.video.VideoDownloader;
import com.brideno.refactor.download.video.VideoHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads the direct videos and resources of one collection, one item at a time (sub
 * collections are separate entries of CollectionDownloader's stack). Items already on disk are
 * skipped. Each finished item is reported back through onCompletedVideo / onCompletedResource;
 * when all are done the collection is reported to CollectionDownloader with status 3.
 * All calls are expected on the main thread.
 */
public class CollectionDownloadTask {
    private Tab tab;
    /**
     * Direct videos come first, in list order, then resources; this is the order they download in.
     */
    private final List<IParamDownload> items = new ArrayList<>();
    private final Set<String> completedIds = new HashSet<>();
    /**
     * Id of the item being fetched, null when none is.
     */
    private String currentId;
    private boolean isPause = false;
    private boolean isCanceled = false;
    private boolean isReported = false;

    public CollectionDownloadTask() {
    }

    public void execute(Tab tab) {
        this.tab = tab;
        if (tab.hasChildren()) {
            for (TabItem item : tab.getItemList()) {
                if (!item.isCollection()) {
                    // Videos missing from vidAppVideos are left out.
                    Video video = LVATabUtilities.vidAppVideos.get(item.getChildId());
                    // Posts and images have no file to download and would stop the collection.
                    // Locked videos are left out, as the single-video download refuses them.
                    if (video != null && video.isPurchased() && (video.isDownloadable() || video.isPdfFile() || video.isAudio())) {
                        items.add(video);
                    }
                }
            }
        }
        if (tab.hasResources()) {
            items.addAll(tab.getResources());
        }
        // With no items, downloadNext reports the collection completed straight away.
        downloadNext();
    }

    public Tab getTab() {
        return tab;
    }

    private void downloadNext() {
        // Items already on disk are marked done in this loop without waiting. The loop stops once
        // a fetch has started, that is, once currentId is set.
        while (!isPause && !isCanceled && currentId == null) {
            IParamDownload next = null;
            for (IParamDownload item : items) {
                if (!completedIds.contains(item.getDownloadId())) {
                    next = item;
                    break;
                }
            }
            if (next == null) {
                onAllCompleted();
                return;
            }
            if (isDownloaded(next)) {
                completedIds.add(next.getDownloadId());
                continue;
            }
            currentId = next.getDownloadId();
            if (next instanceof Video) {
                VideoDownloader.getInstance().download((Video) next);
            } else {
                Mp3Downloader.getInstance().download((Resource) next);
            }
        }
    }

    private static boolean isDownloaded(IParamDownload item) {
        if (item instanceof Video) {
            return VideoHelper.getStatusDownload((Video) item) == DownloadStatus.DOWNLOADED;
        }
        return Mp3Downloader.getInstance().hasDownloaded((Resource) item);
    }

    private void onAllCompleted() {
        // A completion arriving after the last item would call this again; the flag keeps the
        // report to one.
        if (!isReported) {
            isReported = true;
            CollectionDownloader.getInstance().onCollectionDownloaded(tab, DownloadHelper.STATUS_COMPLETED);
        }
    }

    private IParamDownload findItem(String id) {
        for (IParamDownload item : items) {
            if (item.getDownloadId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    public void onCompletedVideo(String videoId) {
        onCompletedItem(videoId);
    }

    public void onCompletedResource(String resourceId) {
        onCompletedItem(resourceId);
    }

    private void onCompletedItem(String id) {
        // Completions are ignored after a cancel, and so are completions for items of other
        // collections.
        if (isCanceled || findItem(id) == null) {
            return;
        }
        completedIds.add(id);
        // An item that finishes without being the current one is still marked done, and the
        // current fetch goes on.
        if (id.equals(currentId)) {
            currentId = null;
        }
        downloadNext();
    }

    /**
     * An item cancelled by the user is skipped so the rest of the collection goes on.
     */
    public void onDownloadCanceled(IParamDownload downloadable) {
        onCompletedItem(downloadable.getDownloadId());
    }

    /**
     * Called when the current item failed: it is fetched again on resume.
     */
    public void pause() {
        isPause = true;
        // The failed item stays out of completedIds, so downloadNext picks it again on resume.
        currentId = null;
    }

    public void resume() {
        isPause = false;
        downloadNext();
    }

    public boolean isPause() {
        return isPause;
    }

    /**
     * Stops the collection and the item being fetched.
     */
    public void cancel() {
        isCanceled = true;
        IParamDownload current = currentId != null ? findItem(currentId) : null;
        // currentId is cleared before the downloader is asked to stop.
        currentId = null;
        if (current instanceof Video) {
            VideoDownloader.getInstance().cancelDownloadVideo((Video) current);
        } else if (current instanceof Resource) {
            Mp3Downloader.getInstance().cancel((Resource) current);
        }
    }

    public void clearData() {
        items.clear();
        completedIds.clear();
        currentId = null;
        isPause = false;
    }

    /**
     * @return true when every item is done or the task was cancelled
     */
    public boolean checkCompleteDownload() {
        // An empty item list also counts as complete.
        if (isCanceled) {
            return true;
        }
        for (IParamDownload item : items) {
            if (!completedIds.contains(item.getDownloadId())) {
                return false;
            }
        }
        return true;
    }
}
