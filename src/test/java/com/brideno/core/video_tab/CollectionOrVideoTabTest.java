/*
 * Robolectric tests, built on the ScreenTestCase helpers page, top, tap, find and titles, check
 * the screen that shows one collection tab. They cover collection details with inner Videos and
 * About tabs, a horizontal rail of collections from another data source, and a collection that
 * shows only purchased content before and after a membership is bought. Test data is changed in
 * the static maps of LVATabUtilities before the screen opens, so each change has to come before
 * the tap that builds it.
 */
package com.brideno.core.video_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideno.ScreenTestCase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.Utilities;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CollectionOrVideoTabTest extends ScreenTestCase {

    @Test
    public void collectionDetailsShowHeaderListAndAbout() throws Exception {
        LVATabUtilities.vidAppTabs.get("12").setPosition("2.0"); // a position that is not a whole number
        waitBetweenTaps();
        // Advanced on the first page opens the collection whose list holds Strength and Cool-down,
        // with its thumbnail header shown.
        tap(find(page(0).getView(), "Advanced"));
        View screen = top().getView();
        assertTrue(screen.findViewById(R.id.img_tab_thumbnail).isShown());
        TabLayout inner = screen.findViewById(R.id.tab_inside);
        assertEquals("Videos", inner.getTabAt(0).getText());
        assertEquals("About", inner.getTabAt(1).getText());
        assertEquals(Arrays.asList("Strength", "Cool-down"), titles(screen));

        // Selecting About hides the video list and loads the web view with HTML holding the about
        // text; going back to Videos must show the same two titles again.
        inner.getTabAt(1).select();
        idle();
        WebView about = screen.findViewById(R.id.web_about);
        assertTrue(about.isShown());
        assertFalse(screen.findViewById(R.id.rv_video).isShown());
        assertTrue(Shadows.shadowOf(about).getLastLoadDataWithBaseURL().data.contains("For regulars."));

        inner.getTabAt(0).select();
        idle();
        assertEquals(Arrays.asList("Strength", "Cool-down"), titles(screen));
    }

    @Test
    public void aPivotshareRailShowsItsListWhenACategoryCannotBeLoaded() {
        // Both child tabs are registered under the same data source, and the rail lists them as
        // collections at positions 1 and 2 in the horizontal-scroll template.
        LVATabUtilities.dataSource = "Pivotshare";
        for (String id : new String[]{"cat-1", "cat-gone"}) {
            LVATabUtilities.vidAppTabs.put(id, new Gson().fromJson("{tabId:'" + id + "', dataSource:'Pivotshare'}", Tab.class));
        }
        Tab rails = new Gson().fromJson("{tabId:'r', dataSource:'Pivotshare', templateName:'Videos (Horizontal Scroll)', tabItems:{"
                + "a:{childId:'cat-1', type:'collection', position:1}, b:{childId:'cat-gone', type:'collection', position:2}}}", Tab.class);
        LVATabUtilities.vidAppTabs.put("r", rails);
        // The rail is added straight to the tab navigator rather than reached by taps, and the
        // test only waits until the first child of mainLinearLayout is a RecyclerView.
        TabLayoutNavigator.add(CollectionOrVideoTab.newInstance(rails), "r");
        idle();
        ViewGroup list = FullScreenNavigator.getCurrentFragment().getView().findViewById(R.id.mainLinearLayout);
        waitFor(() -> list.getChildAt(0) instanceof RecyclerView);
    }

    @Test
    public void purchasedOnlyCollectionShowsItsItemsOnceBought() throws Exception {
        // OnlyDisplayPurchasedContent on tab 12 makes the opened collection show the empty-state
        // text and no titles while nothing is bought.
        LVATabUtilities.vidAppTabs.get("12").getProperties().put("OnlyDisplayPurchasedContent", "1");
        waitBetweenTaps();
        tap(find(page(0).getView(), "Advanced"));
        assertNotNull(find(top().getView(), "Nothing here yet"));
        assertEquals(0, titles(top().getView()).size());

        // After buying, sendActionUnlockVideos is sent and the screen is read again from
        // TabLayoutNavigator rather than reusing the earlier view; the empty text is gone and both
        // titles show.
        buyMembership();
        Utilities.sendActionUnlockVideos();
        idle();
        View screen = TabLayoutNavigator.getCurrentFragment().getView();
        assertNull(find(screen, "Nothing here yet"));
        assertEquals(Arrays.asList("Strength", "Cool-down"), titles(screen));
    }
}
