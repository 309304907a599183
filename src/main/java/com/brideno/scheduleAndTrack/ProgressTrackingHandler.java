/*
 * Uses one instance for each player. The tick Runnable re-posts itself on the main looper, forming
 * a single chain of "playing" reports that runs from onPlay until onPause or onStop removes it.
 * Each report reads the player's position and duration at send time and posts them with the id
 * given to setVideoId. The lastState field holds back repeated pause and stop reports.
 */
package com.brideno.scheduleAndTrack;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.brideno.core.api.ApiClient;
import com.brideno.helper.CheckoutApp;
import com.brideno.utilities.IssueLoggingReport;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports the watch progress of one player to the back-end (POST A/customers/{id}/progress): every
 * INTERVAL_MS while playing, and once on pause and on stop. Nothing is sent for signed-out users.
 */
public class ProgressTrackingHandler {

    /**
     * 10000 ms, so a "playing" report goes out every 10 seconds.
     */
    private static final long INTERVAL_MS = 10000;

    private final SimpleExoPlayer player;
    /**
     * Ticks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String videoId;
    private String lastState;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            send("playing");
            // Re-posting after the send keeps the chain going until removeCallbacks ends it.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    private ProgressTrackingHandler(SimpleExoPlayer player) {
        this.player = player;
    }

    public static ProgressTrackingHandler getExoPlayerTrackingProgressHandler(SimpleExoPlayer player) {
        return new ProgressTrackingHandler(player);
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void onPlay() {
        // Removing before posting keeps a single chain running. Calling onPlay twice without this
        // would start two loops and double every report. The post also sends the first report at
        // once.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void onPause() {
        handler.removeCallbacks(tick);
        send("paused");
    }

    public void onStop() {
        handler.removeCallbacks(tick);
        send("stopped");
    }

    /**
     * A pause or stop already reported is not sent again (the player fragment stops twice at the end).
     */
    private void send(String state) {
        // Nothing is sent while the video id is unset or the user is signed out, and lastState is
        // then left unchanged. For example, stop followed by stop sends only the first. The
        // sequence paused, playing, paused sends all three, and every "playing" tick passes.
        if (videoId == null || !CheckoutApp.loggedIn() || (state.equals(lastState) && !state.equals("playing"))) {
            return;
        }
        // Recorded before the request completes, so a report that fails still counts as sent and
        // is not repeated.
        lastState = state;
        Map<String, Object> body = new HashMap<>();
        body.put("videoId", videoId);
        body.put("position", player.getCurrentPosition());
        body.put("duration", player.getDuration());
        body.put("state", state);
        ApiClient.get().postProgress(ApiClient.customerUrl("/progress"), body).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                if (!response.isSuccessful()) {
                    // A non-2xx answer is only logged and is never retried.
                    IssueLoggingReport.addLoggingError(call);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                IssueLoggingReport.addLoggingError(call);
                IssueLoggingReport.logReportIssue(t);
            }
        });
    }
}
