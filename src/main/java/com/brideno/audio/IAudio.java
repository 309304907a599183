package com.brideno.audio;

import com.brideno.refactor.download.data.IParamDownload;

/**
 * An audio item the AudioPlayerImpl can play: a downloadable item with an image.
 */
public interface IAudio extends IParamDownload {
    String getUrlImage();
}
