package com.brideno.refactor.exoPlayer;

/**
 * What a detail screen can ask of the player fragment in its video_fragment container.
 */
public interface IPlayVideoFragment {
    /**
     * Seeks to a position given in milliseconds, as text.
     */
    void playTo(String time);

    /**
     * Current position in milliseconds.
     */
    long getVideoInTime();

    /**
     * The fragments here drop it in onDestroyView, so it must be set again for a new view.
     */
    void setCallbackPlayer(ICallbackPlayer callbackPlayer);

    void handlePause();
}
