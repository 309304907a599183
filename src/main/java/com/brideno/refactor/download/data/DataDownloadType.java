package com.brideno.refactor.download.data;

/**
 * Kind of a downloadable item.
 */
public enum DataDownloadType {
    /**
     * These are the three kinds covered by IParamDownload.
     */
    COLLECTION,
    VIDEO,
    RESOURCE
}
