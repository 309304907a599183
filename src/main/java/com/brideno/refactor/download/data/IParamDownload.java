package com.brideno.refactor.download.data;

/**
 * A downloadable item: a collection, a video or a resource.
 */
public interface IParamDownload {
    /**
     * Completion tracking in collection downloads is keyed on this id, so ids must not repeat
     * within one collection.
     */
    String getDownloadId();

    String getParentId();

    String getTitle();

    String getUrlPlay();

    DataDownloadType getDataDownloadType();
}
