package com.brideno.refactor.download.usecase;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.refactor.download.collection.CollectionDownloadHelper;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.video.VideoHelper;

public class SettingUpCollectionDownloadHelper {

    /**
     * Queues a root collection: records it among the root collections, marks it and every
     * downloadable sub collection "waiting", and marks their purchased videos "collection".
     */
    public static void setupCollectionDownload(Tab tab) {
        // The root is recorded even when the collection is not downloadable. In that case the walk
        // below marks nothing.
        DownloadSharePreferences.getInstance().addRootCollection(tab.getTabId());
        markWaitingRecursive(tab);
    }

    private static void markWaitingRecursive(Tab tab) {
        // The walk stops at a collection that cannot be downloaded. Its sub collections and videos
        // stay unmarked, even when they could be downloaded themselves.
        if (!CollectionDownloadHelper.isDownloadableCollection(tab)) {
            return;
        }
        DownloadSharePreferences.getInstance().addPendingCollections(tab.getTabId(), "waiting");
        if (tab.hasChildren()) {
            for (TabItem item : tab.getItemList()) {
                if (item.isCollection()) {
                    // Sub collection ids not found in vidAppTabs are skipped.
                    Tab subTab = LVATabUtilities.vidAppTabs.get(item.getChildId());
                    if (subTab != null) {
                        markWaitingRecursive(subTab);
                    }
                } else {
                    Video video = LVATabUtilities.vidAppVideos.get(item.getChildId());
                    // A video already downloaded on its own stays apart from the collection.
                    // So does a locked one, which CollectionDownloadTask leaves out.
                    if (video != null && video.isPurchased() && VideoHelper.getStatusDownload(video) != DownloadStatus.DOWNLOADED) {
                        DownloadSharePreferences.getInstance().addPendingVideos(video.getVideoId(), "collection");
                    }
                }
            }
        }
    }
}
