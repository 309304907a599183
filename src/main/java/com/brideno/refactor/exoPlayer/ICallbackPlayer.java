package com.brideno.refactor.exoPlayer;

/**
 * Callbacks from an embedded player to the detail screen hosting it.
 */
public interface ICallbackPlayer {
    /**
     * The player controls were shown (View.VISIBLE) or hidden (View.GONE).
     */
    void onVisibilityChange(int visibility);

    /**
     * Full duration of the item, in seconds.
     */
    void onTime(int fulltime);

    /**
     * Playback reached the end.
     */
    void onCompletedPlayer();

    void onDisplayOptionQuality(boolean isMultiOption);

    void onDisplaySubtitle();
}
