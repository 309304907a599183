/*
 * Tests how the pager splits the app's tabs: the first four main tabs get their own pages, and a
 * "More" page lists the rest. Tabs marked LockedUntilSignIn show a sign-in bar, or open the
 * sign-in screen, until the user signs in. The fragment slots are read by index, with the "More"
 * page at slot 4 and its listed tabs in the slots after it.
 */
package com.brideno.refactor.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.brideno.ScreenTestCase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.purchase_screen.SignInToolbarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LVAPagerAdapterTest extends ScreenTestCase {

    @Test
    public void onePagePerMainTabByTemplateAndMoreForTheRest() {
        List<String> slots = new ArrayList<>();
        // Collects the class name of every fragment the navigator holds, in slot order.
        for (Fragment fragment : TabLayoutNavigator.getFragments()) {
            slots.add(fragment.getClass().getSimpleName());
        }
        // Ten slots in all. Slots 0 to 3 are the main tabs, each built by its template. Slot 4 is
        // the overflow ("More") page, and slots 5 to 9 hold the tabs it lists.
        assertEquals(Arrays.asList("CollectionDetailTab", "ModularTab", "OverviewWorkoutTab", "SubNavTab",
                "LVATabBarOverflowTab", "CalendarFragment", "ToolbarVideoDownloadTab", "AboutTab", "LVAWebTab", "FilterTab"), slots);
        // The pager holds only five pages, the four main tabs plus More. The other slots are
        // reached through More's list.
        assertEquals(5, LVATabUtilities.viewPager.getAdapter().getCount());

        selectTab(4);
        assertEquals(Arrays.asList("Calendar", "Downloads", "About", "Website", "Filter"), texts(page(4).getView()));
        // Row 1 is "Downloads", which is slot 6, the download tab whose empty-state hint is
        // checked below.
        tapMoreRow(1);
        // The chosen tab opens inside the "More" page
        assertSame(page(6), top());
        assertNotNull(find(top().getView(), "Add videos to your downloads by tapping the download icon"));
    }

    @Test
    public void lockedTabsAskForSignInWhileSignedOut() throws Exception {
        // With this flag set, the sign-in bar stays hidden on page 1 and appears on page 0.
        LVATabUtilities.vidAppTabs.get("1").getProperties().put("LockedUntilSignIn", "1");
        selectTab(1);
        ViewGroup login = activity.findViewById(R.id.loginContainer);
        assertEquals(View.GONE, login.getVisibility());
        selectTab(0);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(1, login.getChildCount());
        // The bar holds a single child, a SignInToolbarFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.loginContainer) instanceof SignInToolbarFragment);
        assertNotNull(find(login, "Sign in"));

        // A locked tab of the "More" list opens the sign-in screen instead
        LVATabUtilities.vidAppTabs.get("7").getProperties().put("LockedUntilSignIn", "1");
        selectTab(4);
        assertEquals(View.GONE, login.getVisibility());
        tapMoreRow(2);
        // Tapping "About", the locked row, opens the sign-in screen full screen and pushes nothing
        // on the page.
        assertEquals("LoginWithoutFadeIn", fullScreen());
        assertEquals(0, TabLayoutNavigator.countFragments());

        // Signed in, both open
        signIn();
        // Back closes the full-screen sign-in so the pages can be checked again.
        FullScreenNavigator.back();
        selectTab(0);
        assertEquals(View.GONE, login.getVisibility());
        selectTab(4);
        tapMoreRow(2);
        // Once signed in, "About" opens inside the More page as slot 7.
        assertSame(page(7), top());
    }

    private void tapMoreRow(int row) {
        ListView list = page(4).getView().findViewById(R.id.list_view);
        // The row's child view, position and id are all the row index. This holds only while the
        // list is unscrolled, so that child index matches position. idle lets the navigation
        // transaction finish.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
    }
}
