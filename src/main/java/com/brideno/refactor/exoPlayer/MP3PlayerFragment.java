/*
 * Builds a SimpleExoPlayer for each view and starts it at the kept position. It plays the
 * downloaded copy when the item's status is DOWNLOADED, and otherwise the mp3 URL built from the
 * original filename. A listener forwards duration and completion to the host's ICallbackPlayer and
 * pauses the app's audio player when this one starts. The position survives view destruction in a
 * field and activity recreation in the saved state; the player is released with its view.
 */
package com.brideno.refactor.exoPlayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.brideno.audio.AudioPlayerImpl;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.helper.Config;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.video.VideoHelper;

/**
 * Inline audio player of the detail screen for an mp3/wav item: its artwork, title and play,
 * pause and seek controls. The downloaded copy is played when there is one.
 */
public class MP3PlayerFragment extends LVAFragment implements IPlayVideoFragment {
    /**
     * These keys are argument keys, read back in onCreateView and getAudioUri; POSITION keys the
     * playback position in the saved state.
     */
    private static final String ORIGINAL_FILENAME = "original_filename";
    private static final String RESOURCE_ID = "resource_id";
    private static final String THUMBNAIL_URL = "thumbnail_url";
    private static final String PARENT_ID = "parent_id";
    private static final String TITLE = "title";
    private static final String POSITION = "position";

    private SimpleExoPlayer player;
    private ICallbackPlayer callbackPlayer;
    /**
     * Playback position in milliseconds, kept while no player exists and used as the start
     * position of the next player.
     */
    private long position = 0;

    private final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // Events can arrive before the host has set its callback or after the view has been
            // torn down; both cases are skipped.
            if (callbackPlayer == null || player == null) {
                return;
            }
            // The player's duration is in milliseconds and is reported in whole seconds, so 185400
            // ms gives 185. An unknown duration is negative and is not reported. Each return to
            // STATE_READY, for example after buffering, reports it again.
            if (state == Player.STATE_READY && player.getDuration() > 0) {
                callbackPlayer.onTime((int) (player.getDuration() / 1000));
            } else if (state == Player.STATE_ENDED) {
                callbackPlayer.onCompletedPlayer();
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // The in-app audio player stops when this one starts, so only one audio plays.
            if (isPlaying && AudioPlayerImpl.getInstance().isPlaying()) {
                AudioPlayerImpl.getInstance().pause();
            }
        }
    };

    /**
     * resourceId is the key for looking up the video in vidAppVideos, which decides whether a
     * downloaded copy is played.
     */
    public static MP3PlayerFragment newInstance(String originalFilename, String resourceId, String thumbnailUrl, String parentId, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(ORIGINAL_FILENAME, originalFilename);
        bundle.putString(RESOURCE_ID, resourceId);
        bundle.putString(THUMBNAIL_URL, thumbnailUrl);
        bundle.putString(PARENT_ID, parentId);
        bundle.putString(TITLE, title);
        MP3PlayerFragment fragment = new MP3PlayerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mp3_player, container, false);
        Bundle args = getArguments();
        if (args == null) {
            return view;
        }
        // A saved position overrides the field, so a recreated fragment resumes where it was.
        if (savedInstanceState != null) {
            position = savedInstanceState.getLong(POSITION);
        }
        ImageView thumbnail = view.findViewById(R.id.mp3_thumbnail);
        Glide.with(view.getContext()).load(args.getString(THUMBNAIL_URL)).centerCrop().into(thumbnail);
        TextView title = view.findViewById(R.id.mp3_title);
        title.setText(args.getString(TITLE));

        // A new player is built for each view; onDestroyView releases it, so its lifetime matches
        // the view's.
        player = new SimpleExoPlayer.Builder(view.getContext()).build();
        player.addListener(listener);
        PlayerControlView controls = view.findViewById(R.id.mp3_controls);
        controls.setPlayer(player);
        // The start position is in milliseconds. prepare begins loading, and playWhenReady starts
        // playback as soon as the media is ready.
        player.setMediaItem(MediaItem.fromUri(getAudioUri(args)), position);
        player.prepare();
        player.setPlayWhenReady(true);
        return view;
    }

    private Uri getAudioUri(Bundle args) {
        Video video = LVATabUtilities.vidAppVideos.get(args.getString(RESOURCE_ID));
        // An absolute path becomes a file Uri; any other string, such as a URI already in text
        // form, is parsed as it is.
        if (video != null && VideoHelper.getStatusDownload(video) == DownloadStatus.DOWNLOADED) {
            String local = VideoHelper.getUrlDownloadVideo(video);
            return local.startsWith("/") ? Uri.fromFile(new java.io.File(local)) : Uri.parse(local);
        }
        // When the item is not downloaded or the id is unknown, the audio streams from the URL
        // that Config builds from the original filename.
        return Uri.parse(Config.getUrlMp3(args.getString(ORIGINAL_FILENAME)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getVideoInTime reads the live player when one exists, and otherwise the position stored
        // when the view was destroyed.
        outState.putLong(POSITION, getVideoInTime());
    }

    @Override
    public void playTo(String time) {
        if (player == null) {
            return;
        }
        try {
            // The time is text in milliseconds; null or unparseable text is ignored.
            player.seekTo(Long.parseLong(time));
        } catch (NumberFormatException ignored) {
        }
    }

    @Override
    public long getVideoInTime() {
        return player != null ? player.getCurrentPosition() : position;
    }

    @Override
    public void setCallbackPlayer(ICallbackPlayer callbackPlayer) {
        this.callbackPlayer = callbackPlayer;
    }

    @Override
    public void handlePause() {
        // Clearing playWhenReady pauses but keeps the position and the prepared media. The call
        // does nothing once the view is destroyed.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroyView() {
        callbackPlayer = null;
        if (player != null) {
            // The position is stored before release, so getVideoInTime and the next onCreateView
            // continue from it.
            position = player.getCurrentPosition();
            player.removeListener(listener);
            player.release();
            player = null;
        }
        super.onDestroyView();
    }
}
