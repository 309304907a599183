// Stand-in for the Mux Data SDK's com.mux.stats.sdk.core.model.CustomerVideoData (the SDK built
// for this ExoPlayer version is served by no registry). Holds the video metadata only.
package com.mux.stats.sdk.core.model;

public class CustomerVideoData {
    private String videoTitle;
    private String videoId;
    private Long videoDuration;

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoDuration(Long videoDuration) {
        this.videoDuration = videoDuration;
    }
}
