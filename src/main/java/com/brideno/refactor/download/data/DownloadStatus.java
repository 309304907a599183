package com.brideno.refactor.download.data;

/**
 * Download state of a video or a collection.
 */
public enum DownloadStatus {
    /**
     * These are the states a video or collection can report; CollectionDownloadTask treats only
     * DOWNLOADED as already on disk.
     */
    PENDING,
    DOWNLOADING,
    DOWNLOADED,
    UNKNOWN
}
