package com.brideno.refactor.exoPlayer.data;

/**
 * Track choices shared by every player of the session.
 */
public class TrackConstant {
    /**
     * Subtitle language chosen by the user; "" means subtitles off. Read when a player starts.
     */
    public static String displaySubtitleLanguageCode = "";
}
