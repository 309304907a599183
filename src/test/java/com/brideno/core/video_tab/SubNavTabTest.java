/*
 * One Robolectric test checks the sub-navigation tab: it builds one page per child tab in order,
 * and shows a sign-in screen over the page whose tab is locked until sign-in, hiding it again on
 * other pages.
 */
package com.brideno.core.video_tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.brideno.ScreenTestCase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.purchase_screen.SignInScreen;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SubNavTabTest extends ScreenTestCase {

    @Test
    public void onePagePerChildAndSignInOverALockedPage() {
        // Tab 12, shown here as Advanced, is locked before the tab opens; page 3 then has three
        // child tabs, and on the first page the login container is hidden while its three titles
        // show.
        LVATabUtilities.vidAppTabs.get("12").getProperties().put("LockedUntilSignIn", "1");
        selectTab(3);
        SubNavTab programs = (SubNavTab) page(3);
        TabLayout bar = programs.getView().findViewById(R.id.sub_nav_tabs);
        assertEquals(3, bar.getTabCount());
        assertEquals(Arrays.asList("Basics", "Advanced", "Today"),
                Arrays.asList(bar.getTabAt(0).getText(), bar.getTabAt(1).getText(), bar.getTabAt(2).getText()));
        ViewGroup login = programs.getView().findViewById(R.id.login_container);
        assertEquals(View.GONE, login.getVisibility());
        assertEquals(Arrays.asList("Welcome", "Warm-up", "Breathing"),
                titles(programs.getAdapter().getItem(0).getView()));

        // Moving to the locked page shows the container with one SignInScreen from the child
        // fragment manager; moving back hides it, so the container follows the selected page.
        bar.getTabAt(1).select();
        idle();
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(1, login.getChildCount());
        assertTrue(programs.getChildFragmentManager().findFragmentById(R.id.login_container) instanceof SignInScreen);
        assertNotNull(find(login, "Sign in"));

        bar.getTabAt(0).select();
        idle();
        assertEquals(View.GONE, login.getVisibility());
    }
}
