package com.brideno.refactor.download.data;

import java.util.Set;

/**
 * What may be deleted when a downloaded collection is removed: the collection ids and the video
 * ids that no other download shares.
 */
public class DeleteDownloadInfo {
    /**
     * The sets are stored as given, not copied, so later changes by the caller show here.
     */
    public Set<String> tabIds;
    public Set<String> videoIds;

    public DeleteDownloadInfo(Set<String> tabIds, Set<String> videoIds) {
        this.tabIds = tabIds;
        this.videoIds = videoIds;
    }
}
