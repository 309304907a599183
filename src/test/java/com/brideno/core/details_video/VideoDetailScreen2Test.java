/*
 * Tests VideoDetailScreen2 using helpers from DetailScreenTestCase. Each test defines clips,
 * videos or app settings, opens the screen for an id, taps views, and then checks the next started
 * activity, the current full-screen fragment or the tag of the current screen. It covers how play
 * routes each kind of content, free previews, the About, Chapters, Resources, Comments and Up Next
 * tabs, each resource viewer, backend comments, and the watchlist, favourite, complete and
 * schedule buttons. Anything locked for the viewer is expected to open the screen tagged
 * "PurchaseScreenWithoutFadeIn".
 */
package com.brideno.core.details_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brideno.core.R;
import com.brideno.core.YouTubeFragment;
import com.brideno.helper.Config;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.refactor.docx.DocxViewer;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.png.PhotoViewer;
import com.brideno.refactor.epub.EPubViewerActivity;
import com.brideno.refactor.exoPlayer.DetailScreenTestCase;
import com.brideno.refactor.exoPlayer.LVAWatchVideoUsingExoPlayer;
import com.brideno.refactor.exoPlayer.PreviewVideoActivity;
import com.brideno.refactor.exoPlayer.VideoResourceActivity;
import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailScreen2Test extends DetailScreenTestCase {
    /**
     * A PDF resource, reused as the first resource in several tests.
     */
    private static final String PDF = "{'resourceId':'r1','type':'pdf','title':'Notes','url':'S/media/notes.pdf'}";

    @Test
    public void playStartsThePlayerOnTheStreamOfAnUnlockedVideo() {
        // A clip with no extra fields is unlocked, so play is expected to start
        // PreviewVideoActivity with the clip's id.
        clip("901", "Clip", "");
        click(open("901"), R.id.play_button2);

        Intent intent = nextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("901", intent.getStringExtra("com.brideno.EXTRA_VIDEO_ID"));
    }

    @Test
    public void playOpensPdfsYouTubeAndDownloadedFilesTheirWayAndLockedVideosAskForPurchase() throws Exception {
        // A clip whose original file name ends in .pdf opens in PDFViewerActivity instead of the
        // player.
        clip("902", "Workbook", "'originalFilename':'workbook.pdf'");
        click(open("902"), R.id.play_button2);
        assertEquals(PDFViewerActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // A free YouTube video plays in a YouTubeFragment pushed on the full-screen navigator,
        // whose WebView loads the embed URL with autoplay=1.
        video("{'videoId':'903','tabId':'90','productId':'0','title':'Intro','type':'video','dataSource':'YouTube','sourceId':'yt-intro','originalFilename':''}");
        click(open("903"), R.id.play_button2);
        Fragment youTube = FullScreenNavigator.getCurrentFragment();
        assertTrue(youTube instanceof YouTubeFragment);
        assertTrue(shadowOf((WebView) youTube.getView()).getLastLoadedUrl().endsWith("/youtube/embed/yt-intro?autoplay=1"));

        clip("901", "Clip", "");
        // A three-byte file at the download path, with its size saved as 3, makes clip 901 count
        // as downloaded.
        File file = new File(Config.getNewPathStorageDownloadedVideos("901"), "901");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        DownloadSharePreferences.getInstance().saveVideoFileSize("901", 3);
        click(open("901"), R.id.play_button2);
        Intent intent = nextStartedActivity();
        // The getter defaults to true here, so the assertion passes only if the intent explicitly
        // says to play offline.
        assertFalse(intent.getBooleanExtra("com.brideno.EXTRA_PLAY_ONLINE", true));
        // The player is built from that intent, and the test waits for ExoPlayer to load a media
        // item whose URI path is the local file.
        PreviewVideoActivity player = Robolectric.buildActivity(PreviewVideoActivity.class, intent).setup().get();
        LVAWatchVideoUsingExoPlayer fragment = (LVAWatchVideoUsingExoPlayer) player.getSupportFragmentManager().findFragmentById(R.id.player_container);
        waitFor(() -> fragment.getExoPlayer().getCurrentMediaItem() != null);
        assertEquals(file.getAbsolutePath(), fragment.getExoPlayer().getCurrentMediaItem().playbackProperties.uri.getPath());

        // Video 101 is locked for an unpaid viewer.
        click(open("101"), R.id.play_button2);
        assertEquals("PurchaseScreenWithoutFadeIn", currentScreenTag());
    }

    @Test
    public void aLockedVideoOffersItsFreePreview() {
        clip("901", "Teaser", "");
        // A subscription-locked clip with a previewVideoId shows the preview row; tapping it plays
        // clip 901, while play itself asks for purchase.
        clip("902", "Full class", "'productId':'subscription_monthly','previewVideoId':'901'");
        VideoDetailScreen2 screen = open("902");
        assertEquals(View.VISIBLE, view(screen, R.id.previewRL).getVisibility());

        click(screen, R.id.previewRL);
        Intent intent = nextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("901", intent.getStringExtra("com.brideno.EXTRA_VIDEO_ID"));
        click(screen, R.id.play_button2);
        assertEquals("PurchaseScreenWithoutFadeIn", currentScreenTag());
    }

    @Test
    public void chaptersJumpUpNextMovesOnResourcesOpenAndAboutShowsTheDescription() throws Exception {
        set("ItemDetailsView=Segment");
        // The tab lists 901 then 902, so 902 is the first row under Up Next.
        tab("901", "902");
        clip("902", "Second", "");
        clip("901", "First", "'chapterList':[{'title':'Intro','videoEntryTime':'0'},{'title':'Main set','videoEntryTime':'30000'}],'resources':[" + PDF + "]");
        VideoDetailScreen2 screen = open("901");
        // With the Segment layout, the expected tab order is About, Chapters, Resources, Comments,
        // Up Next.
        assertEquals(Arrays.asList("About", "Chapters", "Resources", "Comments", "Up Next"), tabTitles(screen));
        assertTrue(texts(view(screen, R.id.nested_text_tab)).contains("About the clip."));

        selectTab(screen, "Chapters");
        // Chapter row 1 has an entry time of 30000, which reaches the player as the string extra
        // EXTRA_VIDEO_IN_TIME.
        tapRow(screen, 1);
        assertEquals("30000", nextStartedActivity().getStringExtra("com.brideno.EXTRA_VIDEO_IN_TIME"));
        selectTab(screen, "Resources");
        tapRow(screen, 0);
        assertEquals(PDFViewerActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        selectTab(screen, "Up Next");
        // The clock is advanced 700 ms before the Up Next row is tapped; tapping it shows "Second"
        // as the preview title.
        elapse(700);
        tapRow(screen, 0);
        assertEquals("Second", ((TextView) view(screen, R.id.fullScreenPreviewVideoTitle)).getText().toString());
    }

    @Test
    public void eachResourceKindOpensItsViewerAndALockedVideosResourcesAskForPurchase() {
        // Resource rows 0 to 4 are pdf, png, epub, docx and mp4, and each type is expected to open
        // a different viewer.
        clip("901", "Clip", "'resources':[" + PDF + ",{'resourceId':'r2','type':'png','title':'Chart','url':'S/media/chart.png'},"
                + "{'resourceId':'r3','type':'epub','title':'Book','url':'S/media/book.epub'},{'resourceId':'r4','type':'docx','title':'Plan','url':'S/media/plan.docx'},"
                + "{'resourceId':'r5','type':'mp4','title':'Demo','url':'S/media/demo.mp4'}]");
        VideoDetailScreen2 screen = open("901");
        selectTab(screen, "Resources");
        tapRow(screen, 1);
        // The png opens in a PhotoViewer dialog, which is dismissed before the next row is tapped.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoViewer);
        ShadowDialog.getLatestDialog().dismiss();
        tapRow(screen, 2);
        assertEquals(EPubViewerActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        tapRow(screen, 4);
        assertEquals(VideoResourceActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The docx row is tapped last; it opens a DocxViewer fragment on the full-screen
        // navigator, not an activity.
        tapRow(screen, 3);
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof DocxViewer);

        // Resources of a subscription-locked clip ask for purchase instead of opening.
        clip("902", "Locked", "'productId':'subscription_monthly','resources':[" + PDF + "]");
        VideoDetailScreen2 locked = open("902");
        selectTab(locked, "Resources");
        tapRow(locked, 0);
        assertEquals("PurchaseScreenWithoutFadeIn", currentScreenTag());
    }

    @Test
    public void commentsComeFromTheBackEndAndASignedInViewerWritesOne() throws Exception {
        VideoDetailScreen2 screen = open("101");
        selectTab(screen, "Comments");
        // Comments arrive from the backend asynchronously, so the test waits for a known comment
        // instead of asserting at once.
        waitFor(() -> rows(screen).contains("Great session!"));

        // Once signed in, a comment typed into the box and sent with the box's second child is
        // expected to appear in the list.
        signIn();
        EditText input = commentInput(screen);
        input.setText("Loved it");
        ((ViewGroup) input.getParent()).getChildAt(1).performClick();
        waitFor(() -> rows(screen).contains("Loved it"));
    }

    @Test
    public void aSignedOutCommentIsRefusedAndCommentsCanBeSwitchedOff() throws Exception {
        VideoDetailScreen2 screen = open("101");
        selectTab(screen, "Comments");
        EditText input = commentInput(screen);
        input.setText("Anonymous");
        ((ViewGroup) input.getParent()).getChildAt(1).performClick();
        // Signed out, sending fails with a generic toast, and the text is never added to the list.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(rows(screen).contains("Anonymous"));

        FullScreenNavigator.back();
        set("ShowCommentsForItems=0");
        // With ShowCommentsForItems=0, the Comments tab disappears and only Up Next is left.
        assertEquals(Arrays.asList("Up Next"), tabTitles(open("101")));
    }

    @Test
    public void watchlistFavouriteScheduleAndCompleteButtonsActOnTheShownVideo() throws Exception {
        signIn();
        set("ShowScheduleIconOnDetailScreen=1");
        VideoDetailScreen2 screen = open("101");
        click(screen, R.id.content_watchlist);
        // Selection is awaited rather than asserted at once, because it is expected to change
        // asynchronously.
        waitFor(() -> view(screen, R.id.content_watchlist).isSelected());
        click(screen, R.id.content_favourite);
        waitFor(() -> view(screen, R.id.content_favourite).isSelected());
        click(screen, R.id.content_completed);
        // Complete asks first through a list dialog whose first item is "Complete now".
        assertEquals("Complete now", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // ShowScheduleIconOnDetailScreen=1 shows the schedule icon, which opens
        // CalendarScheduleFragment.
        click(screen, R.id.contentSchedule);
        assertEquals("CalendarScheduleFragment", currentScreenTag());
    }

    @Test
    public void signedOutTheListButtonsAskForPurchase() {
        // Signed out, the watchlist button opens the purchase screen instead of adding the video.
        click(open("101"), R.id.content_watchlist);
        assertEquals("PurchaseScreenWithoutFadeIn", currentScreenTag());
    }

    private static java.util.List<String> rows(Fragment screen) {
        // Robolectric does not lay views out by itself, so the list is measured and laid out at a
        // fixed 1080x1920 size before its texts are read.
        View list = view(screen, R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return texts(list);
    }

    /** The comment box CommentHandler puts at the bottom of the screen. */
    private static EditText commentInput(Fragment screen) {
        ViewGroup root = (ViewGroup) screen.getView();
        // The comment box is the root's last child; its child 0 is the text field, and child 1 is
        // the send button the tests click.
        return (EditText) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
    }
}
