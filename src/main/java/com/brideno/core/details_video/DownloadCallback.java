package com.brideno.core.details_video;

/**
 * Progress of one download, for the item whose id getCallbackId() gives.
 */
public interface DownloadCallback {
    String getCallbackId();

    /**
     * @param progress percent done
     */
    void onDownloadProgress(int progress);

    void onCompleted();

    /**
     * @param message message to show the user
     */
    void onFailed(String message);
}
