package com.brideno.refactor.exoPlayer.data;

/**
 * One selectable video quality: a track of the video renderer, or "auto" (group index -1), which
 * leaves the choice to the track selector.
 */
public class TrackInfo {
    private final int groupIndex;
    private final int trackIndex;
    private final String label;

    public TrackInfo(int groupIndex, int trackIndex, String label) {
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
        this.label = label;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Any negative group index counts as auto, not only -1, and the track index is then ignored.
     */
    public boolean isAuto() {
        return groupIndex < 0;
    }
}
