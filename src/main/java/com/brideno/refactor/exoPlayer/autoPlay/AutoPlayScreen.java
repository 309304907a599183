/*
 * Counts down five seconds over the finished video's thumbnail, then tells a callback that the
 * next video should play. newInstance stores the next video id and the thumbnail URL as arguments.
 * onCreateView reads them, looks up the next title in the shared video map and starts the timer.
 * Cancel, close and onDestroyView all stop the timer first, so onCompletedTime is not reported
 * after the user chose otherwise or after the view is gone.
 */
package com.brideno.refactor.exoPlayer.autoPlay;

import android.os.Bundle;
import android.os.CountDownTimer;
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
 * Countdown shown over a finished player before the next video starts, over the finished
 * video's thumbnail, with the next video's title and cancel / close buttons.
 */
public class AutoPlayScreen extends LVAFragment {
    private static final String NEXT_VIDEO_ID = "next_video_id";
    private static final String THUMBNAIL_URL = "thumbnail_url";
    private static final int COUNTDOWN_SECONDS = 5;

    /**
     * Set by the host after creation; while it is null, every outcome is dropped.
     */
    private AutoPlayCallback autoPlayCallback;
    private CountDownTimer countDownTimer;

    public static AutoPlayScreen newInstance(String nextVideoId, String thumbnailUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(NEXT_VIDEO_ID, nextVideoId);
        bundle.putString(THUMBNAIL_URL, thumbnailUrl);
        AutoPlayScreen fragment = new AutoPlayScreen();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setAutoPlayCallback(AutoPlayCallback autoPlayCallback) {
        this.autoPlayCallback = autoPlayCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_play, container, false);
        // Missing arguments act as an empty bundle, so no thumbnail loads and the title falls back
        // to "".
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        ImageView thumbnail = view.findViewById(R.id.auto_play_thumbnail);
        Glide.with(view.getContext()).load(args.getString(THUMBNAIL_URL)).centerCrop().into(thumbnail);

        TextView nextTitle = view.findViewById(R.id.auto_play_next_title);
        // An id that is not in the app-wide video map shows an empty title instead of failing.
        Video next = LVATabUtilities.vidAppVideos.get(args.getString(NEXT_VIDEO_ID));
        nextTitle.setText(next != null ? next.getTitle() : "");

        TextView cancel = view.findViewById(R.id.auto_play_cancel);
        cancel.setText(LVATabUtilities.getLocalizedString(getString(R.string.player_cancel)));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCountdown();
                if (autoPlayCallback != null) {
                    autoPlayCallback.onCancelTime();
                }
            }
        });
        view.findViewById(R.id.auto_play_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCountdown();
                if (autoPlayCallback != null) {
                    autoPlayCallback.onClose();
                }
            }
        });

        final TextView countdown = view.findViewById(R.id.auto_play_countdown);
        final String format = LVATabUtilities.getLocalizedString(getString(R.string.player_up_next_in));
        countdown.setText(String.format(format, COUNTDOWN_SECONDS));
        // Ticks every 250 ms so the shown second changes close to each whole-second boundary; each
        // new view starts a full count.
        countDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 250L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 4750 ms left shows 5 and 1 ms left shows 1. The text never shows
                // 0, because onFinish runs at that point.
                countdown.setText(String.format(format, (int) Math.ceil(millisUntilFinished / 1000.0)));
            }

            @Override
            public void onFinish() {
                // Cleared first so that a later stopCountdown, for example from onDestroyView, has
                // nothing left to cancel.
                countDownTimer = null;
                if (autoPlayCallback != null) {
                    autoPlayCallback.onCompletedTime();
                }
            }
        }.start();
        return view;
    }

    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        stopCountdown();
        super.onDestroyView();
    }
}
