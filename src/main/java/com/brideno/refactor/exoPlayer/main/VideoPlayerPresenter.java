package com.brideno.refactor.exoPlayer.main;

import com.brideno.refactor.exoPlayer.LVAWatchVideoUsingExoPlayer;
import com.brideno.refactor.exoPlayer.data.TrackInfo;

import java.util.List;

/**
 * Quality choices of the ExoPlayer fragment, read from its track selector.
 */
public interface VideoPlayerPresenter {
    /**
     * Must run before getRendererIndex and getResolutionStrings, which only report what the last
     * init found.
     */
    void init(LVAWatchVideoUsingExoPlayer fragment);

    /**
     * Index of the video renderer, or -1 when there is no quality to choose.
     */
    int getRendererIndex();

    /**
     * The qualities to offer, or null when there is none.
     */
    List<TrackInfo> getResolutionStrings(LVAWatchVideoUsingExoPlayer fragment);
}
