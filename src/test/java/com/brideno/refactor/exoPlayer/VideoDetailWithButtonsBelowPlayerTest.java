/*
 * Robolectric tests of the video detail screen with two flags on: inline playback on the detail
 * thumbnail, and the detail buttons placed below the player. Each test builds its items with the
 * inherited helpers, opens the screen, taps play, and reads whichever fragment fills the
 * video_fragment slot. That fragment shows which part took over: the ExoPlayer fragment for video,
 * MP3PlayerFragment for audio, or AutoPlayScreen once an item ends. Loading runs on the player's
 * own threads, so tests poll with waitFor or step the main looper. The singleton audio player and
 * the static subtitle code are shared across tests, so both are reset after each one.
 */
package com.brideno.refactor.exoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brideno.audio.AudioPlayerImpl;
import com.brideno.core.R;
import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.refactor.exoPlayer.autoPlay.AutoPlayScreen;
import com.brideno.refactor.exoPlayer.data.TrackConstant;
import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailWithButtonsBelowPlayerTest extends DetailScreenTestCase {

    @Before
    public void inlinePlay() {
        set("PlayVideoOnDetailThumbnail=1", "DetailButtonsBelowPlayer=1");
    }

    @After
    public void stopAudioAndSubtitles() {
        // The audio player is a process-wide instance, so a track started in one test would keep
        // playing into the next unless it is paused here.
        AudioPlayerImpl.getInstance().pause();
        // The chosen subtitle language is a static field. Clearing it stops the English choice
        // made in the subtitle test from reaching later tests.
        TrackConstant.displaySubtitleLanguageCode = "";
    }

    @Test
    public void playOnTheThumbnailStartsTheStreamInPlaceOfTheThumbnail() throws Exception {
        // An empty third argument gives a plain video with no extra fields, which plays in the
        // ExoPlayer fragment.
        clip("901", "Clip", "");
        VideoDetailScreen2 screen = open("901");
        click(screen, R.id.play_button2);

        LVAWatchVideoUsingExoPlayer player = (LVAWatchVideoUsingExoPlayer) player(screen);
        // This compares the exact class rather than using instanceof, so a subclass that adds the
        // cast button would fail here.
        assertEquals(LVAWatchVideoFragmentWithoutChromecastAndCastButton.class, player.getClass());
        assertEquals(View.INVISIBLE, view(screen, R.id.thumbnail).getVisibility());
        // The media item is set asynchronously, so its URI can only be read once
        // getCurrentMediaItem stops returning null.
        waitFor(() -> player.getExoPlayer().getCurrentMediaItem() != null);
        // The expected URL is the test server's base from the brideno.server system property plus
        // the clip's path.
        assertEquals(System.getProperty("brideno.server") + "media/clip.wav",
                player.getExoPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void anAudioItemPlaysInTheAudioPlayerAndTheMiniControllerTakesOverWhenTheScreenCloses() {
        // This item has an mp3 original file name and an empty files map, and playing it puts
        // MP3PlayerFragment in the slot.
        clip("902", "Talk", "'originalFilename':'talk.mp3','files':{}");
        VideoDetailScreen2 screen = open("902");
        click(screen, R.id.play_button2);
        assertTrue(player(screen) instanceof MP3PlayerFragment);
        assertEquals("Talk", ((TextView) player(screen).getView().findViewById(R.id.mp3_title)).getText().toString());
        FullScreenNavigator.back();
        // idle lets the back navigation's fragment transactions finish before the next screen
        // opens.
        idle();

        String song = System.getProperty("brideno.server") + "media/song.mp3";
        // Robolectric's shadow media player needs media info for each data source before it can
        // prepare it. This registers a 60,000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        clip("901", "Clip", "'resources':[{'resourceId':'r1','parentId':'901','type':'mp3','title':'Song','url':'" + song + "'}]");
        screen = open("901");
        selectTab(screen, "Resources");
        tapRow(screen, 0);
        // The audio player tracks what it plays by resource id, so "r1" is the row just tapped.
        assertTrue(AudioPlayerImpl.getInstance().isPlaying("r1"));
        click(screen, R.id.ivClose);
        // Closing the detail screen while the song plays leaves the one-line mini bar showing the
        // song's title.
        assertTrue(miniControllerShows("Song"));
        open("901");
        // Reopening a detail screen hides the mini bar again.
        assertFalse(miniControllerShows("Song"));
    }

    @Test
    public void theEndOfAVideoCountsDownToTheNextVideoOfItsTab() throws Exception {
        // The tab's order decides what plays next: 902 follows 901.
        tab("901", "902");
        clip("901", "First", "");
        clip("902", "Second", "");
        VideoDetailScreen2 screen = open("901");
        click(screen, R.id.play_button2);
        elapseUntilTheCountdown(screen);
        assertTrue(player(screen) instanceof AutoPlayScreen);
        assertTrue(texts(view(screen, R.id.video_fragment)).contains("Second"));

        // Once 5.5 s have passed, the countdown has run out. The slot now holds the next video's
        // player, with 902 in its arguments.
        elapse(5500);
        assertEquals("Second", ((TextView) view(screen, R.id.fullScreenPreviewVideoTitle)).getText().toString());
        assertEquals("902", player(screen).getArguments().getString(SetUpBundleHandler.EXTRA_VIDEO_ID));
    }

    @Test
    public void theEndOfAnAudioItemCountsDownToTheNextItemToo() throws Exception {
        // Here the order is reversed, so the video "Clip" follows the audio item "Talk".
        tab("902", "901");
        clip("901", "Clip", "");
        clip("902", "Talk", "'originalFilename':'S/media/clip.wav'");
        VideoDetailScreen2 screen = open("902");
        click(screen, R.id.play_button2);
        // The audio player took the slot, though on a slow machine the one-second clip may have ended already.
        assertTrue(screen.getChildFragmentManager().findFragmentByTag(VideoDetailWithButtonsBelowPlayer.MP3_PLAYER) instanceof MP3PlayerFragment);
        elapseUntilTheCountdown(screen);
        assertTrue(texts(view(screen, R.id.video_fragment)).contains("Clip"));
    }

    @Test
    public void theChosenSubtitleLanguageReachesThePlayerAndASingleQualityOffersNoChoice() throws Exception {
        // The item has one 360p quality and one English subtitle file, so there are subtitles but
        // no real quality choice.
        clip("901", "Clip", "'files':{'360':{'type':'360','resolution':360,'url':'S/media/clip.wav'},'en':{'type':'en','url':'S/media/clip-en.vtt'}}");
        VideoDetailScreen2 screen = open("901");
        // The subtitle button is visible before playback starts, because the item has a subtitle
        // file.
        assertEquals(View.VISIBLE, view(screen, R.id.btn_subtitle).getVisibility());
        click(screen, R.id.play_button2);
        LVAWatchVideoUsingExoPlayer player = (LVAWatchVideoUsingExoPlayer) player(screen);
        waitFor(() -> player.getExoPlayer().getCurrentMediaItem() != null);
        // The subtitle file is attached to the media item with its language code, en.
        assertEquals("en", player.getExoPlayer().getCurrentMediaItem().playbackProperties.subtitles.get(0).language);

        click(screen, R.id.btn_subtitle);
        // The subtitle list opens as a sheet on the activity's fragment manager, under the tag
        // "Show Subtitle list".
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("Show Subtitle list").getView();
        clickText(sheet, "English");
        assertEquals("en", TrackConstant.displaySubtitleLanguageCode);
        // Picking English both stores the code and sets the track selector's preferred text
        // language.
        assertTrue(player.getTrackSelector().getParameters().preferredTextLanguages.contains("en"));

        elapse(300);
        click(screen, R.id.option_quality);
        // With only one quality, tapping the option hides it and opens no quality sheet.
        assertEquals(View.GONE, view(screen, R.id.option_quality).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("optionQuality"));
    }

    /** Moves the clock in small steps until the countdown shows: the player loads its clip on its own threads. */
    private static void elapseUntilTheCountdown(Fragment screen) {
        waitFor(() -> {
            // Each poll advances the main looper by 50 ms, so callbacks posted by the player
            // threads run between checks.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return player(screen) instanceof AutoPlayScreen;
        });
    }

    /**
     * Returns whatever currently fills the video slot: a player fragment, or the countdown screen
     * once an item has ended.
     */
    private static Fragment player(Fragment screen) {
        return screen.getChildFragmentManager().findFragmentById(R.id.video_fragment);
    }

    /** Whether the mini audio bar (a bar holding only the title) shows over the main screen. */
    private boolean miniControllerShows(String title) {
        // The mini bar is searched among the direct children of the activity's content view.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // A child counts only if it is visible and its whole text list is exactly the title.
            // Any extra text, such as a detail screen's labels, rules it out.
            if (child.getVisibility() == View.VISIBLE && texts(child).equals(Collections.singletonList(title))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches the view tree depth first and clicks every TextView whose text matches, without
     * stopping at the first match. idle() runs after each visited view, so each click's work
     * completes.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
        idle();
    }
}
