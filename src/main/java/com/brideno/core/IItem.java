package com.brideno.core;

/**
 * Common view of a catalogue item, a collection (Tab) or a video.
 */
public interface IItem {
    /**
     * True for a collection (a Tab) and false for a single video.
     */
    boolean isCollection();

    String getSubtitle();

    int getDuration();

    String getThumbnailURI(String thumbnailType);

    boolean hasComments();

    boolean canWriteComments();

    boolean shouldShowMoreOptions();

    boolean isLockScreen();

    boolean isSectionHeader();

    boolean isMainTab();

    boolean isPurchased();
}
