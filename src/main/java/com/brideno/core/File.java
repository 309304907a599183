package com.brideno.core;

import com.brideno.utilities.ObjectPool;

/**
 * One playable file of a video: a height such as "360", or "HLS" / "MPD" for streams.
 */
public class File {
    private String type;
    /**
     * Filled by Gson from the service's JSON. It is 0 when the field is absent.
     */
    private int resolution;
    private String url;
    private String downloadFileUrl;
    /**
     * There are no setters, so every field comes from JSON. An empty key falls back to the type.
     */
    private String keySaveMap;

    public String getType() {
        return ObjectPool.valueString(type);
    }

    public int getResolution() {
        return resolution;
    }

    public String getUrl() {
        return ObjectPool.valueString(url);
    }

    /**
     * The download link, or the play link when the file has no separate one.
     */
    public String getDownloadFileUrl() {
        return downloadFileUrl == null || downloadFileUrl.isEmpty() ? getUrl() : downloadFileUrl;
    }

    /**
     * Key of this file in Video.getFiles(); its type when none was given.
     */
    public String getKeySaveMap() {
        return keySaveMap == null || keySaveMap.isEmpty() ? getType() : keySaveMap;
    }
}
