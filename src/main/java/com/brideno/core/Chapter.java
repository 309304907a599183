package com.brideno.core;

import com.brideno.utilities.ObjectPool;

/**
 * One chapter of a video.
 */
public class Chapter {
    private String title;
    /** Start of the chapter in milliseconds, as text. */
    private String videoEntryTime;

    public Chapter() {
    }

    public Chapter(String title, String videoEntryTime) {
        this.title = title;
        this.videoEntryTime = videoEntryTime;
    }

    public String getTitle() {
        return ObjectPool.valueString(title);
    }

    public String getVideoEntryTime() {
        // A chapter without a start time is placed at the very beginning of the video.
        return videoEntryTime == null ? "0" : videoEntryTime;
    }
}
