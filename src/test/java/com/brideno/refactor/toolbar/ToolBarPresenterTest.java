/*
 * Tests the main toolbar on a top-level page and on a pushed collection screen. On the page it
 * checks the title, the search, menu, filter and notification buttons, and the screens they open.
 * On a pushed collection it checks the name, back and more buttons, and the collection bottom
 * sheet. Tab 1's properties are changed in place, and pages are switched so the toolbar picks them
 * up.
 */
package com.brideno.refactor.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brideno.ScreenTestCase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ToolBarPresenterTest extends ScreenTestCase {

    @Test
    public void mainTabToolbarHasTitleMenuAndTheTabsButtons() {
        View toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(Arrays.asList("Brideno Sample"), texts(toolbar));
        // On a main page there is no back button, and no filter button until the tab asks for one.
        assertFalse(shown(R.id.back_button));
        assertFalse(shown(R.id.filter_button));

        // The search button's id comes from the com.rnfs R class.
        tap(activity.findViewById(com.rnfs.R.id.search_button));
        assertEquals("Search", fullScreen());
        FullScreenNavigator.back();
        idle();

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        tap(activity.findViewById(R.id.menu_button));
        // Runs at most 50 turns, each stepping the main looper by 20 ms, so the drawer gets about
        // a second to finish opening.
        for (int i = 0; i < 50 && !drawer.isDrawerOpen(Gravity.START); i++) {
            drawer.computeScroll(); // a frame of the drawer's slide
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Passing false closes the drawer without animation, so the steps that follow start with
        // it shut.
        drawer.closeDrawer(Gravity.START, false);

        LVATabUtilities.vidAppTabs.get("1").getProperties().put("NavBarFilterView", "1");
        LVATabUtilities.vidAppTabs.get("1").getProperties().put("NavBarNotificationsView", "1");
        LVATabUtilities.vidAppTabs.get("1").setNavBarTitleText("Discover more");
        // After switching to page 1 and back, page 0's toolbar shows tab 1's new title, filter
        // button and notification button.
        selectTab(1);
        selectTab(0);
        assertEquals(Arrays.asList("Discover more"), texts(activity.findViewById(R.id.toolbar)));
        assertTrue(shown(R.id.menu_button));
        tap(activity.findViewById(R.id.filter_button));
        assertEquals("FilterScreen", fullScreen());
        // Back closes the filter screen so the notification button can be tapped.
        FullScreenNavigator.back();
        tap(activity.findViewById(R.id.notifi));
        assertEquals("Notification", fullScreen());
    }

    @Test
    public void pushedCollectionToolbarHasItsNameBackAndMore() throws Exception {
        waitBetweenTaps();
        tap(find(page(0).getView(), "Basics"));
        assertEquals(Arrays.asList("Basics"), texts(activity.findViewById(R.id.toolbar)));
        // On a pushed collection the menu and search buttons are hidden, and the back and more
        // buttons show instead.
        assertFalse(shown(R.id.menu_button));
        assertFalse(shown(com.rnfs.R.id.search_button));
        assertTrue(shown(R.id.back_button));
        assertTrue(shown(R.id.menu));

        tap(activity.findViewById(R.id.menu));
        // The more button opens a bottom sheet tagged "CollectionBottomSheet".
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("CollectionBottomSheet"));

        tap(activity.findViewById(R.id.back_button));
        // Back pops the collection off the page, and the main toolbar with its menu button
        // returns.
        assertEquals(0, TabLayoutNavigator.countFragments());
        assertEquals(Arrays.asList("Brideno Sample"), texts(activity.findViewById(R.id.toolbar)));
        assertTrue(shown(R.id.menu_button));
    }

    private boolean shown(int id) {
        // isShown is true only when the view and all its ancestors are visible and it is attached
        // to a window.
        return activity.findViewById(id).isShown();
    }
}
