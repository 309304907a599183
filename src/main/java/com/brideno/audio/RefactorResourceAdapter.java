package com.brideno.audio;

import android.view.LayoutInflater;

import com.brideno.core.Video;

/**
 * Resources tab of the video detail screen.
 */
public class RefactorResourceAdapter extends BaseResourceAdapter {
    private final Video video;

    public RefactorResourceAdapter(LayoutInflater inflater, int textColor, OnItemClickListener listener, Video video) {
        super(inflater, textColor, listener);
        this.video = video;
    }

    @Override
    protected boolean isLocked() {
        return video != null && !video.isPurchased();
    }
}
