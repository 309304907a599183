/*
 * play() puts the start time, video id and tab id into the intent. onCreate then builds a
 * full-screen container, picks online or file arguments from SetUpBundleHandler, adds the tab id
 * and places a new LVAWatchVideoUsingExoPlayer in the container. An unknown video id closes the
 * activity at once.
 */
package com.brideno.refactor.exoPlayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;

/**
 * Full-screen player for a video (or its preview), streamed or from its downloaded file, hosting the
 * ExoPlayer fragment.
 */
public class PreviewVideoActivity extends AppCompatActivity {
    /**
     * These are intent extra keys. The start time stays text in milliseconds and is passed on
     * without being parsed here.
     */
    private static final String EXTRA_START_TIME = "com.brideno.EXTRA_VIDEO_IN_TIME";
    private static final String EXTRA_VIDEO_ID = "com.brideno.EXTRA_VIDEO_ID";
    private static final String EXTRA_TAB_ID = "com.brideno.EXTRA_TAB_ID";

    /**
     * @param startTime start position in milliseconds, as text
     */
    public static void play(Activity activity, String startTime, String videoId, String tabId) {
        // With a null activity the call does nothing.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PreviewVideoActivity.class);
        intent.putExtra(EXTRA_START_TIME, startTime);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        intent.putExtra(EXTRA_TAB_ID, tabId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The replace transaction needs this id, and so does the fragment manager when it restores
        // the fragment after recreation.
        container.setId(R.id.player_container);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(container);

        // A recreated activity keeps the fragment the system restored.
        if (savedInstanceState != null) {
            return;
        }
        Video video = LVATabUtilities.vidAppVideos.get(getIntent().getStringExtra(EXTRA_VIDEO_ID));
        if (video == null) {
            finish();
            return;
        }
        // LVATabUtilities.playVideoFromFile starts this activity with the file arguments.
        String startTime = getIntent().getStringExtra(EXTRA_START_TIME);
        // EXTRA_PLAY_ONLINE defaults to true, so intents built by play() always stream; only an
        // intent that sets it to false plays the downloaded file.
        Bundle bundle = getIntent().getBooleanExtra(SetUpBundleHandler.EXTRA_PLAY_ONLINE, true)
                ? SetUpBundleHandler.playVideoOnline(video, startTime) : SetUpBundleHandler.playVideoFromFile(video, startTime);
        // The tab id is carried in the fragment arguments along with the values SetUpBundleHandler
        // put there.
        bundle.putString(EXTRA_TAB_ID, getIntent().getStringExtra(EXTRA_TAB_ID));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.player_container, LVAWatchVideoUsingExoPlayer.newInstance(bundle))
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system bars are hidden on every resume, not only at creation, so the player stays
        // full screen after the activity comes back to the front.
        Utilities.hideSystemUI(this);
    }
}
