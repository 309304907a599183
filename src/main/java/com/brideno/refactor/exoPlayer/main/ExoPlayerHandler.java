/*
 * Turns a URL and a video into an ExoPlayer media item and steers subtitles and quality through a
 * DefaultTrackSelector. playVideoWithExoplayer builds the item, applies the session's subtitle
 * choice and then sets and prepares the player. Every switch method starts from the selector's
 * current parameters, changes only its own part and writes them back, so earlier choices carry
 * over.
 */
package com.brideno.refactor.exoPlayer.main;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.util.MimeTypes;
import com.brideno.core.File;
import com.brideno.core.Video;
import com.brideno.refactor.exoPlayer.CastButtonPlayerView;
import com.brideno.refactor.exoPlayer.data.TrackConstant;
import com.brideno.refactor.exoPlayer.data.TrackInfo;
import com.brideno.refactor.exoPlayer.utilities.TrackUtilities;
import com.brideno.refactor.handler.download.SubtitleHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ExoPlayer set-up and track switching shared by the player fragments.
 */
public class ExoPlayerHandler {

    /**
     * Plays a URL: HLS (.m3u8) and DASH (.mpd) streams get their MIME type, anything else plays as
     * a progressive file. The video's subtitle files are side-loaded (from the downloaded copy
     * when there is one), and the start time is in milliseconds.
     */
    public static void playVideoWithExoplayer(String url, DefaultTrackSelector trackSelector, CastButtonPlayerView playerView,
                                              SimpleExoPlayer player, long startTime, Video video) {
        // Without both a player and a URL nothing is changed, and the player stays as it was.
        if (player == null || TextUtils.isEmpty(url)) {
            return;
        }
        MediaItem.Builder builder = new MediaItem.Builder().setUri(toUri(url));
        String mimeType = getStreamMimeType(url);
        if (mimeType != null) {
            builder.setMimeType(mimeType);
        }
        if (video != null) {
            List<MediaItem.Subtitle> subtitles = new ArrayList<>();
            // Each subtitle file becomes one side-loaded track tagged with its language. The
            // downloaded copy is used only when it exists and is non-empty, so a zero-byte partial
            // download falls back to the remote URL.
            for (File file : video.getSubtitleFile()) {
                String subtitleMimeType = TrackUtilities.getMimeTypes(file.getUrl());
                java.io.File local = SubtitleHandler.getInstance().getDownloadedFile(file);
                Uri uri = local.exists() && local.length() > 0 ? Uri.fromFile(local) : Uri.parse(file.getUrl());
                subtitles.add(new MediaItem.Subtitle(uri, subtitleMimeType, TrackUtilities.getLanguageCode(file), 0));
            }
            builder.setSubtitles(subtitles);
        }

        // Applied before prepare so the first track selection already follows the session's
        // choice.
        if (trackSelector != null) {
            if (TextUtils.isEmpty(TrackConstant.displaySubtitleLanguageCode)) {
                hideSubtitle(trackSelector);
            } else {
                switchSubTitle(TrackConstant.displaySubtitleLanguageCode, trackSelector);
            }
        }
        if (playerView != null) {
            playerView.setKeepScreenOn(true);
        }

        // Negative start times are clamped, so -500 plays from 0.
        player.setMediaItem(builder.build(), Math.max(0, startTime));
        player.prepare();
    }

    private static Uri toUri(String url) {
        if (url.startsWith("/")) {
            return Uri.fromFile(new java.io.File(url));
        }
        return Uri.parse(url);
    }

    private static String getStreamMimeType(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        path = path.toLowerCase(Locale.US);
        if (path.endsWith(".m3u8")) {
            return MimeTypes.APPLICATION_M3U8;
        } else if (path.endsWith(".mpd")) {
            return MimeTypes.APPLICATION_MPD;
        }
        return null;
    }

    /**
     * Forces the chosen track on the video renderer; the "auto" entry removes the override and
     * lets the selector choose again without the standard-definition cap.
     */
    public static void switchQuality(TrackInfo trackInfo, DefaultTrackSelector trackSelector, int rendererIndex) {
        if (trackInfo == null || trackSelector == null || rendererIndex < 0) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        // Returns when no tracks are mapped yet or the index is past the last renderer, since no
        // override can be built then.
        if (mappedTrackInfo == null || rendererIndex >= mappedTrackInfo.getRendererCount()) {
            return;
        }
        // Size constraints are cleared in both branches, so a fixed track is not refused for
        // exceeding them.
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters().clearVideoSizeConstraints();
        if (trackInfo.isAuto()) {
            builder.clearSelectionOverrides(rendererIndex);
        } else {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            // The group and track indexes refer to this renderer's current track groups and are
            // only valid while those groups stay unchanged.
            builder.setSelectionOverride(rendererIndex, trackGroups,
                    new DefaultTrackSelector.SelectionOverride(trackInfo.getGroupIndex(), trackInfo.getTrackIndex()));
        }
        trackSelector.setParameters(builder);
    }

    public static void switchSubTitle(String language, DefaultTrackSelector trackSelector) {
        if (trackSelector == null) {
            return;
        }
        // An empty language means off, so it takes the same path as hideSubtitle.
        if (TextUtils.isEmpty(language)) {
            hideSubtitle(trackSelector);
            return;
        }
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters()
                .setPreferredTextLanguage(language);
        // Re-enables any text renderer that hideSubtitle disabled; setting the language alone
        // would not bring it back.
        setTextRenderersDisabled(trackSelector, builder, false);
        trackSelector.setParameters(builder);
    }

    public static void hideSubtitle(DefaultTrackSelector trackSelector) {
        if (trackSelector == null) {
            return;
        }
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters()
                .setPreferredTextLanguage(null);
        setTextRenderersDisabled(trackSelector, builder, true);
        trackSelector.setParameters(builder);
    }

    public static void showSubtitle(DefaultTrackSelector trackSelector) {
        if (trackSelector == null) {
            return;
        }
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
        // With no session language, the language already preferred in the parameters, if any, is
        // kept.
        if (!TextUtils.isEmpty(TrackConstant.displaySubtitleLanguageCode)) {
            builder.setPreferredTextLanguage(TrackConstant.displaySubtitleLanguageCode);
        }
        setTextRenderersDisabled(trackSelector, builder, false);
        trackSelector.setParameters(builder);
    }

    /**
     * Before the first tracks are known there are no renderers to switch; text then stays off
     * through the absent preferred language, since side-loaded subtitles carry no default flag.
     */
    private static void setTextRenderersDisabled(DefaultTrackSelector trackSelector, DefaultTrackSelector.ParametersBuilder builder, boolean disabled) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                builder.setRendererDisabled(i, disabled);
            }
        }
    }
}
