package com.brideno.refactor.exoPlayer.autoPlay;

/**
 * Outcome of the auto-play countdown.
 */
public interface AutoPlayCallback {
    /**
     * The countdown ran out: play the next video.
     */
    void onCompletedTime();

    /**
     * The user pressed cancel; the countdown has already stopped.
     */
    void onCancelTime();

    /**
     * The user pressed close; the countdown has already stopped.
     */
    void onClose();
}
