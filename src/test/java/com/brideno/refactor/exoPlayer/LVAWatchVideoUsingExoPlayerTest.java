/*
 * These tests cover the ExoPlayer fragment inside PreviewVideoActivity. It is started from the
 * detail screen's play button and streams the clip from the back-end. For signed-in customer 1001
 * it sends progress reports and a "watched" event when closed late enough. It attaches its
 * analytics tracker to the player and detaches it on close. Videos with no file and unknown ids
 * are also covered. Private state is read by reflection through field(). The back-end's stored
 * reports are read from BackendServer's map and its HTTP API. The player works on its own thread,
 * so the tests move the main-looper clock and sleep in small steps.
 */
package com.brideno.refactor.exoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brideno.core.IntegrationVidApp;
import com.brideno.core.R;
import com.brideno.core.api.ApiClient;
import com.brideno.server.BackendServer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LVAWatchVideoUsingExoPlayerTest extends DetailScreenTestCase {

    @Test
    public void thePlayerPlaysTheStreamReportsItAndMarksTheVideoCompleteWhenClosedPastTheThreshold() throws Exception {
        // Signing in saves customer 1001 and its token, which the progress key and the events
        // query below depend on.
        signIn();
        set("SendProgressTrackingUpdates=1", "EnableMuxAnalytics=1");
        clip("901", "Clip", "");
        ActivityController<PreviewVideoActivity> screen = play("901");
        LVAWatchVideoUsingExoPlayer player = fragment(screen);
        SimpleExoPlayer exo = player.getExoPlayer();
        exo.setRepeatMode(Player.REPEAT_MODE_ONE); // a slow machine cannot see the one-second clip end and stop
        waitUntilReady(exo);
        assertEquals(System.getProperty("brideno.server") + "media/clip.wav", exo.getCurrentMediaItem().playbackProperties.uri.toString());
        Object analytics = field(player, "muxStatsExoPlayer");
        // The tracker stored in muxStatsExoPlayer watches this same player instance.
        assertSame(exo, field(analytics, "player"));
        waitFor(() -> progress("901") != null);
        assertEquals("playing", progress("901").get("state").getAsString());

        exo.seekTo(100); // ready again after the seek, with the same tracker
        waitUntilReady(exo);
        assertSame(analytics, field(player, "muxStatsExoPlayer"));
        // At 950 ms the one-second clip is past the completion threshold, unlike the 500 ms of the
        // next test, so this close must produce a watched event.
        exo.seekTo(950);
        // The lifecycle runs in its real order: pause, stop, destroy. Afterwards the player is
        // idle and the tracker no longer refers to it.
        screen.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, exo.getPlaybackState());
        assertNull(field(analytics, "player"));
        waitFor(() -> "stopped".equals(progress("901").get("state").getAsString()));
        waitFor(() -> watchedEvents().contains("\"itemId\":901"));
    }

    @Test
    public void closingBeforeTheThresholdLeavesTheVideoUnwatched() throws Exception {
        signIn();
        clip("901", "Clip", "");
        ActivityController<PreviewVideoActivity> screen = play("901");
        SimpleExoPlayer exo = fragment(screen).getExoPlayer();
        exo.setRepeatMode(Player.REPEAT_MODE_ONE); // a slow machine cannot see the one-second clip end
        waitUntilReady(exo);
        exo.setPlayWhenReady(false); // nor play it past the threshold before the close
        exo.seekTo(500);
        screen.pause().stop().destroy();
        // A second of waiting and an idle give any report time to reach the back-end, so the check
        // that no watched event exists means something.
        Thread.sleep(1000);
        idle();
        assertFalse(watchedEvents().contains("\"itemId\":901"));
    }

    @Test
    public void aVideoWithoutAPlayableFileAsksToTryAgainAndAnUnknownOneClosesThePlayer() {
        // An empty files map leaves nothing to play, so the player shows the try-again dialog.
        clip("901", "Clip", "'files':{}");
        play("901");
        assertEquals("Something went wrong. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Intent unknown = new Intent().putExtra(SetUpBundleHandler.EXTRA_VIDEO_ID, "999");
        // An intent whose video id matches no known video makes the activity finish during setup.
        assertTrue(Robolectric.buildActivity(PreviewVideoActivity.class, unknown).setup().get().isFinishing());
    }

    /** Taps play on the video's detail screen and starts the player activity it asks for. */
    private static ActivityController<PreviewVideoActivity> play(String videoId) {
        click(open(videoId), R.id.play_button2);
        // The intent the detail screen started is the one the activity is built with, so the
        // player gets the same extras. setup() runs create through resume.
        ActivityController<PreviewVideoActivity> screen = Robolectric.buildActivity(PreviewVideoActivity.class, nextStartedActivity()).setup();
        idle();
        return screen;
    }

    /**
     * The player's thread acts as the clock moves: it is moved a millisecond at a time until the
     * player reports that it plays. The listener sees that even when the one-second clip ends at once.
     */
    private static void waitUntilReady(SimpleExoPlayer exo) throws InterruptedException {
        // A one-element array lets the anonymous listener change the flag. The |= keeps it true
        // once playing is seen, even if playback stops again when the clip ends.
        boolean[] playing = {exo.isPlaying()};
        Player.EventListener listener = new Player.EventListener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                playing[0] |= isPlaying;
            }
        };
        exo.addListener(listener);
        // At most 1000 steps of 1 ms on the clock, with 10 ms of real sleep each, so the wait
        // lasts about ten seconds at most before the assertion fails.
        for (int i = 0; i < 1000 && !playing[0]; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        exo.removeListener(listener);
        assertTrue(playing[0]);
    }

    private static LVAWatchVideoUsingExoPlayer fragment(ActivityController<PreviewVideoActivity> screen) {
        return (LVAWatchVideoUsingExoPlayer) screen.get().getSupportFragmentManager().findFragmentById(R.id.player_container);
    }

    /** The last progress report the back-end got from customer 1001 for this video. */
    @SuppressWarnings("unchecked")
    private static JsonObject progress(String videoId) {
        synchronized (BackendServer.class) {
            // Reports are keyed "customer/video", for example "1001/901". The map is read while
            // holding the lock on the BackendServer class.
            return ((Map<String, JsonObject>) field(BackendServer.class, "progress")).get("1001/" + videoId);
        }
    }

    private static String watchedEvents() {
        try {
            // The query sends the same API key and token that signIn saved. It returns the
            // response body, or the exception's text on failure, so contains() simply finds
            // nothing.
            URL url = new URL(ApiClient.url("/customers/1001/events?itemId=901&eventType=watched"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("x-api-key", IntegrationVidApp.apiKey);
            connection.setRequestProperty("x-access-token", "token-1001");
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** A private field of an object, or a static one of a class. */
    private static Object field(Object owner, String name) {
        try {
            // When a Class is passed, the field is read as a static field with a null receiver.
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            // The walk stops at the first class that declares the name. If none does,
            // getDeclaredField on the topmost class throws, and that becomes an AssertionError.
            while (type.getSuperclass() != null && !hasField(type, name)) {
                type = type.getSuperclass();
            }
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean hasField(Class<?> type, String name) {
        // getDeclaredFields lists only the fields declared by this class, not inherited ones,
        // which is why field() climbs the superclass chain itself.
        for (Field field : type.getDeclaredFields()) {
            if (field.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
