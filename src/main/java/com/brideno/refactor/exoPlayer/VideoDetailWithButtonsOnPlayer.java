package com.brideno.refactor.exoPlayer;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Detail screen with inline playback whose action icons sit over the player in every
 * orientation, following the player controls.
 */
public class VideoDetailWithButtonsOnPlayer extends VideoDetailWithButtonsBelowPlayer {

    @Override
    protected IconGroupHandler createIconGroupHandler(LayoutInflater inflater, ViewGroup container) {
        return new IconGroupHandler(inflater, container, fullScreenPreview, true);
    }

    @Override
    protected void displayIconGroupForVideoDetailsDesignButtonsBelowImage(int visibility) {
        // The icons follow the player controls' visibility. The call is skipped while the icon
        // group handler does not exist yet.
        if (iconGroupHandler != null) {
            iconGroupHandler.updateStatusIconGroupOnTheThumbnal(visibility);
        }
    }
}
