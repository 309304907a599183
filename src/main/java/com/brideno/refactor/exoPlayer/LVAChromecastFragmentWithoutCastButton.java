/*
 * Shows the item's medium thumbnail and a localized casting note, then looks up the item's URL
 * through GetUrlVideoHandler. Only when that lookup succeeds does the cast handler get the item's
 * InfoChromecast and a seek to the start position taken from the arguments, and the host gets the
 * duration. Later seeks and position queries go straight to the ChromeCastHandler singleton. The
 * lookup is disposed with the view, so nothing queued reaches the cast device afterwards.
 */
package com.brideno.refactor.exoPlayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Video;

/**
 * Shown in the detail screen's player area while the video plays on a cast device: the
 * thumbnail with a "playing on your cast device" note. It hands the item and its start position
 * to ChromeCastHandler, and seeks go there too.
 */
public class LVAChromecastFragmentWithoutCastButton extends LVAFragment implements IPlayVideoFragment {
    private ICallbackPlayer callbackPlayer;
    private GetUrlVideoHandler getUrlVideoHandler;

    public static LVAChromecastFragmentWithoutCastButton newInstanceWithoutCastButton(Bundle bundle) {
        LVAChromecastFragmentWithoutCastButton fragment = new LVAChromecastFragmentWithoutCastButton();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cast_player, container, false);
        Bundle bundle = getArguments();
        // With no arguments or an unknown video id, the bare layout is returned and no URL lookup
        // starts, so nothing is sent to the cast device.
        if (bundle == null) {
            return view;
        }
        final Video video = LVATabUtilities.vidAppVideos.get(bundle.getString(SetUpBundleHandler.EXTRA_VIDEO_ID));
        if (video == null) {
            return view;
        }
        ImageView thumbnail = view.findViewById(R.id.cast_thumbnail);
        Glide.with(view.getContext()).load(video.getThumbnailURI("medium")).centerCrop().into(thumbnail);
        TextView message = view.findViewById(R.id.cast_message);
        message.setText(LVATabUtilities.getLocalizedString(getString(R.string.player_casting_to_device)));

        // EXTRA_VIDEO_IN_TIME is text in milliseconds. A missing value (parseLong throws
        // NumberFormatException on null) or a non-numeric value starts at 0; "90000" starts 90 s
        // in.
        long startTime;
        try {
            startTime = Long.parseLong(bundle.getString(SetUpBundleHandler.EXTRA_VIDEO_IN_TIME));
        } catch (NumberFormatException e) {
            startTime = 0;
        }
        final long start = startTime;
        // The delivered URL itself is not used here. Success only triggers handing the
        // InfoChromecast and the start position to the cast handler.
        getUrlVideoHandler = new GetUrlVideoHandler(bundle, new GetUrlVideoHandler.CallbackData() {
            @Override
            public void onPlayVideo(String url, InfoChromecast infoChromecast) {
                ChromeCastHandler.getInstance().setInfoChromecast(infoChromecast);
                ChromeCastHandler.getInstance().seekToChromeCast(start);
                // A zero or negative duration is not reported, and nothing is reported while no
                // host callback is set.
                if (callbackPlayer != null && video.getDuration() > 0) {
                    callbackPlayer.onTime(video.getDuration());
                }
            }

            // On failure the thumbnail and note stay on screen and nothing is sent to the cast
            // device.
            @Override
            public void onFailPlayVideo() {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reports the controls as visible; nothing in this fragment ever reports them
        // hidden.
        if (callbackPlayer != null) {
            callbackPlayer.onVisibilityChange(View.VISIBLE);
        }
    }

    @Override
    public void playTo(String time) {
        // Non-numeric or null text is ignored, leaving the cast position unchanged.
        try {
            ChromeCastHandler.getInstance().seekToChromeCast(Long.parseLong(time));
        } catch (NumberFormatException ignored) {
        }
    }

    @Override
    public long getVideoInTime() {
        return ChromeCastHandler.getInstance().getCastPosition();
    }

    @Override
    public void setCallbackPlayer(ICallbackPlayer callbackPlayer) {
        this.callbackPlayer = callbackPlayer;
    }

    /**
     * Playback runs on the receiver, which keeps its own play/pause control.
     */
    @Override
    public void handlePause() {
    }

    @Override
    public void onDestroyView() {
        // Disposing drops any URL result still posted, so no cast info or seek is sent after the
        // view is gone. Clearing callbackPlayer stops further reports to the host.
        if (getUrlVideoHandler != null) {
            getUrlVideoHandler.dispose();
        }
        callbackPlayer = null;
        super.onDestroyView();
    }
}
