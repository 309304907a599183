/*
 * Holds one carousel entry as a feature type and a video id; IntegrationPivotshare.getListMedia
 * creates each with type "media" and the id of a cached video.
 */
package com.brideno.core;

import com.brideno.utilities.ObjectPool;

/**
 * One featured item of the Pivotshare home carousel.
 */
public class Feature {
    private String featureType;
    private String videoId;

    public Feature() {
    }

    public Feature(String featureType, String videoId) {
        this.featureType = featureType;
        this.videoId = videoId;
    }

    public String getFeatureType() {
        return ObjectPool.valueString(featureType);
    }

    public String getVideoId() {
        return ObjectPool.valueString(videoId);
    }
}
