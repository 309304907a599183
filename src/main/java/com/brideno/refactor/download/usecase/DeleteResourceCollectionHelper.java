package com.brideno.refactor.download.usecase;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.mp3.Mp3Downloader;
import com.brideno.refactor.download.video.VideoHelper;

import java.util.Set;

public class DeleteResourceCollectionHelper {

    /**
     * Deletes the downloaded resources of the collection and the files of its direct videos listed
     * as deletable, and clears the stored status of the collection and of those videos.
     *
     * @param deletableVideoIds ids of the videos no other download shares
     */
    public static void removeCollectionDownload(Tab tab, Set<String> deletableVideoIds) {
        // Every resource file of the collection is removed, whatever the video list holds.
        if (tab.hasResources()) {
            for (Resource resource : tab.getResources()) {
                Mp3Downloader.getInstance().deleteDownloaded(resource);
            }
        }
        // A null set removes no video files. Only direct videos are handled; sub collections need
        // their own call.
        if (tab.hasChildren() && deletableVideoIds != null) {
            for (TabItem item : tab.getItemList()) {
                // A video with no stored status was downloaded on its own and is kept.
                if (!item.isCollection() && deletableVideoIds.contains(item.getChildId())
                        && !DownloadSharePreferences.getInstance().getStatusVideo(item.getChildId()).isEmpty()) {
                    Video video = LVATabUtilities.vidAppVideos.get(item.getChildId());
                    if (video != null) {
                        VideoHelper.delete(video);
                        DownloadSharePreferences.getInstance().removeVideo(video.getVideoId());
                    }
                }
            }
        }
        // The root collection entry is not touched here; removeRootCollection handles it.
        DownloadSharePreferences.getInstance().removeCollection(tab.getTabId());
    }
}
