package com.brideno.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.brideno.core.LVATabUtilities;
import com.brideno.helper.SharedPreferences;

/**
 * The in-app audio player for audio resources and mp3/wav items. "Background audio" is the audio
 * of other apps: enableBackgroundAudio takes the audio focus so they pause, disableBackgroundAudio
 * gives it back so they may keep playing alongside.
 */
public class AudioPlayerImpl implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Told when the current audio starts, pauses or ends.
     */
    public interface FeedBackAudio {
        void onAudioStateChanged(IAudio audio, boolean isPlaying);
    }

    private static AudioPlayerImpl instance;

    private MediaPlayer mediaPlayer;
    private IAudio audio;
    private boolean playing;
    private boolean hasAudioFocus;
    private FeedBackAudio feedBackAudio;

    public static synchronized AudioPlayerImpl getInstance() {
        if (instance == null) {
            instance = new AudioPlayerImpl();
        }
        return instance;
    }

    /**
     * Streams the item from its URL, replacing whatever was loaded before.
     */
    public void play(IAudio item) {
        release();
        audio = item;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(item.getUrlPlay());
            mediaPlayer.prepareAsync();
            playing = true;
        } catch (Exception e) {
            Log.e("BRIDENO", "AudioPlayerImpl: cannot play " + item.getUrlPlay(), e);
            release();
        }
        notifyFeedBack();
    }

    public void pause() {
        if (mediaPlayer != null && playing) {
            try {
                mediaPlayer.pause();
            } catch (IllegalStateException e) {
                // Still preparing: onPrepared will not start it because playing is now false.
            }
        }
        playing = false;
        notifyFeedBack();
    }

    public void resume() {
        if (mediaPlayer == null || audio == null) return;
        playing = true;
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            // Still preparing: onPrepared starts it.
        }
        requestFocusUnlessBackgroundAudioAllowed();
        notifyFeedBack();
    }

    public boolean isPlaying() {
        return audio != null && playing;
    }

    /**
     * True when the item with this id is the one playing.
     */
    public boolean isPlaying(String resourceId) {
        return isPlaying() && resourceId != null && resourceId.equals(audio.getDownloadId());
    }

    public IAudio getAudio() {
        return audio;
    }

    public void setFeedBackAudio(FeedBackAudio feedBackAudio) {
        this.feedBackAudio = feedBackAudio;
    }

    public FeedBackAudio getFeedBackAudio() {
        return feedBackAudio;
    }

    public void enableBackgroundAudio() {
        AudioManager audioManager = getAudioManager();
        if (audioManager != null && !hasAudioFocus) {
            hasAudioFocus = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    public void disableBackgroundAudio() {
        AudioManager audioManager = getAudioManager();
        if (audioManager != null && hasAudioFocus) {
            audioManager.abandonAudioFocus(this);
        }
        hasAudioFocus = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (playing) {
            mp.start();
            requestFocusUnlessBackgroundAudioAllowed();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playing = false;
        disableBackgroundAudio();
        notifyFeedBack();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("BRIDENO", "AudioPlayerImpl error " + what + "/" + extra);
        release();
        notifyFeedBack();
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            hasAudioFocus = false;
            pause();
        }
    }

    private void requestFocusUnlessBackgroundAudioAllowed() {
        if (LVATabUtilities.context != null
                && !SharedPreferences.getAllowBackgroundAudioSetting(LVATabUtilities.context)) {
            enableBackgroundAudio();
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
        disableBackgroundAudio();
    }

    private void notifyFeedBack() {
        if (feedBackAudio != null) {
            feedBackAudio.onAudioStateChanged(audio, isPlaying());
        }
    }

    private AudioManager getAudioManager() {
        Context context = LVATabUtilities.context;
        return context != null ? (AudioManager) context.getSystemService(Context.AUDIO_SERVICE) : null;
    }
}
