/*
 * These tests check which detail screen Utilities.showDetailsScreen opens for the app properties
 * PlayVideoOnDetailThumbnail and DetailButtonsBelowPlayer, and what that screen shows. They also
 * check how the open screen reacts to a purchase and to rotation, back and a drag down. Properties
 * are set before each open. Every open puts a screen on FullScreenNavigator, so back() is called
 * between opens.
 */
package com.brideno.refactor.exoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseVideoDetailScreenFragmentTest extends DetailScreenTestCase {

    @Test
    public void openingAVideoShowsItsDetailsOnTheScreenTheAppPropertiesPick() {
        // With neither property set, the plain VideoDetailScreen opens.
        assertEquals(VideoDetailScreen.class, open("101").getClass());
        FullScreenNavigator.back();
        set("PlayVideoOnDetailThumbnail=1");
        assertEquals(VideoDetailWithButtonsOnPlayer.class, open("101").getClass());
        FullScreenNavigator.back();
        set("DetailButtonsBelowPlayer=1");
        // PlayVideoOnDetailThumbnail is still set here, so this screen has both properties.
        VideoDetailScreen2 screen = open("101");

        assertEquals(VideoDetailWithButtonsBelowPlayer.class, screen.getClass());
        assertEquals("Welcome", ((TextView) view(screen, R.id.fullScreenPreviewVideoTitle)).getText().toString());
        assertTrue(texts(view(screen, R.id.mainLinearLayout)).contains("Welcome."));
        assertEquals(View.VISIBLE, view(screen, R.id.thumbnail).getVisibility());
        assertEquals(Arrays.asList("Comments", "Up Next"), tabTitles(screen));
    }

    @Test
    public void aPurchaseRefreshesTheOpenScreenAndCloseLeavesIt() {
        set("PlayVideoOnDetailThumbnail=1", "DetailButtonsBelowPlayer=1");
        // The product id makes the clip paid, so the first tap on play leads to the purchase
        // screen instead of the player.
        clip("901", "Clip", "'productId':'buy_to_own_all'");
        VideoDetailScreen2 screen = open("901");
        click(screen, R.id.play_button2);
        assertEquals("PurchaseScreenWithoutFadeIn", currentScreenTag());
        FullScreenNavigator.back();
        idle();

        // The product is marked as bought on the handler's own object, and sendActionUnlockVideos
        // tells the open screen to refresh. The idle delivers that, and then play embeds the
        // player fragment.
        BillingHandler.getInstance().getVidAppProducts().get("buy_to_own_all").setPurchased(true);
        Utilities.sendActionUnlockVideos();
        idle();
        click(screen, R.id.play_button2);
        assertTrue(screen.getChildFragmentManager().findFragmentById(R.id.video_fragment) instanceof LVAWatchVideoUsingExoPlayer);

        click(screen, R.id.ivClose);
        // The close button removes the screen tagged "DetailsScreen" from the navigator.
        assertNull(FullScreenNavigator.findFragmentByTag("DetailsScreen"));
    }

    @Test
    public void rotationGivesThePlayerTheScreenBackReturnsToPortraitAndADragDownCloses() throws Exception {
        set("PlayVideoOnDetailThumbnail=1", "DetailButtonsBelowPlayer=1");
        clip("901", "Clip", "");
        VideoDetailScreen2 screen = open("901");
        click(screen, R.id.play_button2);

        // In landscape the scroll view below the player is hidden and the thumbnail area fills the
        // height.
        rotate("+land", Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.GONE, view(screen, R.id.scroll_view).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view(screen, R.id.thumbnailLayout).getLayoutParams().height);
        // Back in landscape asks for user portrait and keeps the same screen, instead of closing
        // it.
        activity.onBackPressed();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, activity.getRequestedOrientation());
        assertSame(screen, FullScreenNavigator.getCurrentFragment());

        rotate("+port", Configuration.ORIENTATION_PORTRAIT);
        View frame = view(screen, R.id.layout_collection_details);
        long down = SystemClock.uptimeMillis();
        // The loop sends ys.length + 1 = 4 events, each 20 ms apart: DOWN at y 50, MOVE to 70,
        // MOVE to 400, then UP at 400, because Math.min keeps the last index at 2. That is a
        // 350-pixel drag down in 60 ms.
        int[] ys = {50, 70, 400};
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            frame.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, 100, ys[Math.min(i, ys.length - 1)], 0));
        }
        // Moving the main-looper clock by 800 ms lets the close started by the drag finish before
        // the check.
        elapse(800);
        assertNull(FullScreenNavigator.findFragmentByTag("DetailsScreen"));
    }

    private void rotate(String qualifiers, int orientation) {
        // A leading "+" adds the qualifier to the current ones, and the copied configuration with
        // its new orientation is handed to the activity as a configuration change.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.orientation = orientation;
        controller.configurationChange(configuration);
        idle();
    }
}
