package com.brideno.refactor.exoPlayer;

/**
 * Describes the item sent to a cast device: its video id and the kind of screen that started it
 * (2 = the detail screen's secondary screen, see EXTRA_TYPE_OF_SECONDAY_SCREEN).
 */
public class InfoChromecast {
    private final String videoId;
    private final int type;

    public InfoChromecast(String videoId, int type) {
        // A null id is stored as "", so getVideoId never returns null.
        this.videoId = videoId == null ? "" : videoId;
        this.type = type;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getType() {
        return type;
    }
}
