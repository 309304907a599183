/*
 * Robolectric screen tests of collection and video cards. One test opens a collection from the
 * first page and checks each card's texts, lock symbol, coming-soon alert and long-press sheet,
 * then checks that buying a membership removes the lock. The other binds one small-thumbnail row
 * twice, to check that a reused row hides a subtitle it showed before.
 */
package com.brideno.refactor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brideno.ScreenTestCase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.CoreVideo;
import com.brideno.core.R;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseHolder;
import com.brideno.refactor.customView.UpNextBottomSheet;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseCollectionOrVideoAdapterTest extends ScreenTestCase {

    @Test
    public void cardsShowTitleLockComingSoonAndLongPressSheet() throws Exception {
        // Marking 101 as coming soon adds the Coming soon text to the Welcome card and keeps it
        // from opening.
        LVATabUtilities.appProperties.put("ComingSoonItemIds", "101");
        waitBetweenTaps();
        tap(find(page(0).getView(), "Basics"));
        View welcome = card("Welcome");
        View warmUp = card("Warm-up");
        assertEquals(Arrays.asList("2 mins", "Coming soon", "Welcome"), texts(welcome));
        assertEquals(Arrays.asList("5 mins", "Warm-up"), texts(warmUp));
        // Warm-up is not bought yet, so its lock symbol must be shown.
        assertTrue(warmUp.findViewById(R.id.symbolLock).isShown());

        // A coming soon card does not open
        waitBetweenTaps();
        tap(welcome);
        // Tapping the coming-soon card shows this alert and opens no full-screen page.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Easy tiger!", Shadows.shadowOf(dialog).getTitle());
        assertNull(fullScreen());

        // The long press goes to the thumbnail view. The loop keeps the last UpNextBottomSheet
        // among the activity's fragments, and the test fails with a null view if none is found.
        warmUp.findViewById(R.id.thumbnailRL).performLongClick();
        idle();
        Fragment sheet = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UpNextBottomSheet) {
                sheet = fragment;
            }
        }
        assertEquals(Arrays.asList("Warm-up", "Add to watchlist", "Add to favourites"), texts(sheet.getView()));

        // Bought, the lock goes
        buyMembership();
        // Refreshing the top fragment binds the cards again, so they pick up the new purchase
        // state.
        TabLayoutNavigator.refreshFragment(top());
        idle();
        assertFalse(card("Warm-up").findViewById(R.id.symbolLock).isShown());
    }

    @Test
    public void aRowReusedForAnItemWithoutVideoDropsTheSubtitle() throws Exception {
        // Reflection sets subtitle on the shared video 101, so the first bind has a subtitle to
        // show.
        Field subtitle = CoreVideo.class.getDeclaredField("subtitle");
        subtitle.setAccessible(true);
        subtitle.set(LVATabUtilities.vidAppVideos.get("101"), "Part one");
        SmallThumbnailAdapter adapter = new SmallThumbnailAdapter(activity.getLayoutInflater(), null, 0, null);
        // One holder is bound twice, as a recycled row would be: first to an item of tab 11, which
        // shows the subtitle, then to item 1 of tab 1, which must hide the label.
        BaseHolder<TabItem> row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        TextView label = row.itemView.findViewById(R.id.labelSubTitle);
        row.bind(LVATabUtilities.vidAppTabs.get("11").getTabItems().get("1"), 0);
        assertEquals("Part one", label.getText().toString());
        row.bind(LVATabUtilities.vidAppTabs.get("1").getTabItems().get("1"), 0);
        assertEquals(View.GONE, label.getVisibility());
    }

    private static View card(String title) {
        // Climbs from the title's text view to the enclosing card's mainRelativeLayout; a title
        // outside any card reaches the top of the view tree and fails.
        View view = find(top().getView(), title);
        while (view.getId() != R.id.mainRelativeLayout) {
            view = (View) view.getParent();
        }
        return view;
    }
}
