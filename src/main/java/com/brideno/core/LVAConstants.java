package com.brideno.core;

/**
 * Layout and playback constants shared by the screens.
 */
public class LVAConstants {
    /** Fraction of the duration after which leaving the player marks the video complete. */
    public static double AUTO_MARK_COMPLETED_VIDEO_AFTER_WATCHED = 0.9;
    /** Rows shown in a modular page before "show more", when the tab sets no limit. */
    public static int ModularViewDisplayLimit = 5;
    /** Space between list items, in dp. */
    public static int PADDING_BETWEEN_THE_ITEMS = 8;

    private static final int MAX_NUMBER_OF_TAB_ICONS_ALONG_BOTTOM = 5;

    /**
     * Main tabs that fit along the bottom bar; with more tabs the last slot becomes "More".
     */
    public static int getMaxNumberOfTabIconsDisplaydAlongBottom() {
        return MAX_NUMBER_OF_TAB_ICONS_ALONG_BOTTOM;
    }
}
