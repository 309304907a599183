/*
 * Tests the navigator that stacks screens on the current page. It covers adding screens and
 * popping them with back, rebuilding the page on refresh, removing a given screen or the top one,
 * and the case where the page has no view. It also covers opening screens full screen while the
 * fix-screen navigator is attached. The navigator's fragments array is static, so any test that
 * changes it or attaches a navigator puts things back in a finally block.
 */
package com.brideno.refactor.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.brideno.ScreenTestCase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.video_tab.CollectionOrVideoTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TabLayoutNavigatorTest extends ScreenTestCase {

    @Test
    public void screensAreAddedOnThePageAndGoneOnBackOrRemove() {
        Fragment basics = collection("11");
        Fragment advanced = collection("12");
        // The tags differ, but both screens land on the page here. Only the filter test below
        // sends "DetailsScreen" full screen.
        TabLayoutNavigator.add(basics, "NewScreen");
        TabLayoutNavigator.add(advanced, "DetailsScreen");
        // Adds are committed through fragment transactions, so idle runs them before the count is
        // read.
        idle();
        assertEquals(2, TabLayoutNavigator.countFragments());
        assertSame(advanced, top());
        // The toolbar shows the name of the top screen.
        assertEquals(Arrays.asList("Advanced"), texts(activity.findViewById(R.id.toolbar)));

        // Each back press pops one screen. The popped fragment is detached, and the toolbar
        // switches to the new top screen.
        activity.onBackPressed();
        idle();
        assertSame(basics, top());
        assertFalse(advanced.isAdded());
        assertEquals(Arrays.asList("Basics"), texts(activity.findViewById(R.id.toolbar)));
        activity.onBackPressed();
        idle();
        assertSame(page(0), top());

        // Refresh builds the page's view again; remove takes a screen off the page
        View before = page(0).getView();
        TabLayoutNavigator.refreshFragment();
        idle();
        // A refresh creates a new view for the page, so the old view object is no longer the one
        // shown.
        assertNotSame(before, page(0).getView());
        assertEquals(Arrays.asList("Basics", "Advanced", "Extras"), titles(page(0).getView()));
        Fragment again = collection("11");
        TabLayoutNavigator.add(again, "NewScreen");
        idle();
        // removeFragment takes off the given screen, while removeCurrentFragment below takes off
        // whatever is on top.
        TabLayoutNavigator.removeFragment(again);
        idle();
        assertFalse(again.isAdded());
        Fragment advancedAgain = collection("12");
        TabLayoutNavigator.add(advancedAgain, "NewScreen");
        idle();
        TabLayoutNavigator.removeCurrentFragment();
        idle();
        assertFalse(advancedAgain.isAdded());
        // Removing screens leaves the page itself in slot 0.
        assertSame(page(0), TabLayoutNavigator.getFragments()[0]);
    }

    @Test
    public void aPageWithoutItsViewHasNoCurrentScreen() {
        // The real page is kept so the finally block can put it back. The fragments array is
        // static and would otherwise stay broken for later tests.
        Fragment page = page(0);
        Fragment noView = new Fragment();
        // The fragment is added with no container and creates no view, so getView returns null.
        activity.getSupportFragmentManager().beginTransaction().add(noView, "noView").commitNow();
        TabLayoutNavigator.fragments[0] = noView;
        try {
            assertNull(TabLayoutNavigator.getCurrentFragment());
        } finally {
            TabLayoutNavigator.fragments[0] = page;
        }
    }

    @Test
    public void whileTheFilterIsOpenScreensOpenFullScreen() {
        // detach sits in finally, so a failed assertion can't leave the fix-screen navigator
        // attached for later tests.
        FixScreenNavigator.getInstance().attach();
        try {
            Fragment basics = collection("11");
            TabLayoutNavigator.add(basics, "DetailsScreen");
            idle();
            // While the fix-screen navigator is attached, nothing is added to the page, and the
            // screen opens in the full-screen navigator instead.
            assertEquals(0, TabLayoutNavigator.countFragments());
            assertSame(basics, FullScreenNavigator.getCurrentFragment());
        } finally {
            FixScreenNavigator.getInstance().detach();
        }
    }

    private static Fragment collection(String tabId) {
        return CollectionOrVideoTab.newInstance(LVATabUtilities.vidAppTabs.get(tabId));
    }
}
