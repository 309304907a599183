/*
 * Builds the quality list for the player fragment from its track selector's mapped tracks. init
 * finds nothing until the player has mapped tracks. getRendererIndex and getResolutionStrings then
 * report the state that init left, in the form that ExoPlayerHandler.switchQuality takes.
 */
package com.brideno.refactor.exoPlayer.main;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.brideno.refactor.exoPlayer.LVAWatchVideoUsingExoPlayer;
import com.brideno.refactor.exoPlayer.data.TrackInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerPresenterImpl implements VideoPlayerPresenter {
    private static final String AUTO_LABEL = "Auto";
    private int rendererIndex = -1;
    private final List<TrackInfo> tracks = new ArrayList<>();

    public static VideoPlayerPresenter newInstance() {
        return new VideoPlayerPresenterImpl();
    }

    /**
     * Lists the playable tracks of the first video renderer. With fewer than two tracks there is
     * nothing to choose and the renderer index stays -1.
     */
    @Override
    public void init(LVAWatchVideoUsingExoPlayer fragment) {
        // Reset first, so a re-init that stops early leaves no list from an earlier video.
        rendererIndex = -1;
        tracks.clear();
        if (fragment == null) {
            return;
        }
        DefaultTrackSelector trackSelector = fragment.getTrackSelector();
        if (trackSelector == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getRendererType(i) != C.TRACK_TYPE_VIDEO) {
                continue;
            }
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(i);
            List<TrackInfo> found = new ArrayList<>();
            for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
                TrackGroup group = groups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                    // Only tracks the device can play are offered. Tracks with no known height are
                    // skipped, since they could not be given a label.
                    if (mappedTrackInfo.getTrackSupport(i, groupIndex, trackIndex) != RendererCapabilities.FORMAT_HANDLED) {
                        continue;
                    }
                    Format format = group.getFormat(trackIndex);
                    if (format.height == Format.NO_VALUE || format.height <= 0) {
                        continue;
                    }
                    // Example: a video renderer at index 0 with one group of 360, 720 and 1080
                    // tracks gives Auto, 360p, 720p and 1080p, using group 0 and track indexes 0
                    // to 2, and sets the renderer index to 0.
                    found.add(new TrackInfo(groupIndex, trackIndex, format.height + "p"));
                }
            }
            if (found.size() > 1) {
                rendererIndex = i;
                tracks.add(new TrackInfo(-1, -1, AUTO_LABEL));
                tracks.addAll(found);
            }
            // Returns after the first video renderer whatever it found, so later video renderers
            // are never examined.
            return;
        }
    }

    @Override
    public int getRendererIndex() {
        return rendererIndex;
    }

    @Override
    public List<TrackInfo> getResolutionStrings(LVAWatchVideoUsingExoPlayer fragment) {
        if (tracks.isEmpty()) {
            return null;
        }
        // Returns a copy, so callers cannot change the list that init built.
        return new ArrayList<>(tracks);
    }
}
