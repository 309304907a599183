/*
 * Tests the modular tab shown on page 1. The first test checks that each child collection gets a
 * header row with its cards, and that "View all" opens that collection as tab 11. The second
 * lowers tab 11's display limit, refreshes the page, and checks that extra rows stay hidden until
 * "Show more" is tapped.
 */
package com.brideno.refactor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brideno.ScreenTestCase;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModularTabTest extends ScreenTestCase {

    @Test
    public void aHeaderAndRowsPerChildCollection() throws Exception {
        selectTab(1);
        assertTrue(page(1) instanceof ModularTab);
        // "Basics" lists its cards, "Rails" is one rail of cards
        assertEquals(Arrays.asList("Basics", "View all", "2 mins", "Welcome", "5 mins", "Warm-up", "Breathing",
                "Rails", "2 mins", "Welcome", "20 mins", "Strength"), texts(page(1).getView()));

        waitBetweenTaps();
        tap(find(page(1).getView(), "View all"));
        // "View all" pushes the collection screen for tab 11 on the page.
        assertEquals("11", ((LVAFragment) top()).getTabId());
    }

    @Test
    public void rowsPastTheDisplayLimitWaitBehindShowMore() throws Exception {
        // The limit is set as the string "2". It leaves "Basics" showing Welcome and Warm-up,
        // while Breathing waits behind "Show more".
        LVATabUtilities.vidAppTabs.get("11").setModularViewDisplayLimit("2");
        selectTab(1);
        // The page was built with the old limit, so it is refreshed and idled to rebuild its rows
        // under the new one.
        TabLayoutNavigator.refreshFragment();
        idle();
        assertEquals(Arrays.asList("Basics", "Welcome", "Warm-up", "Rails", "Welcome", "Strength"), titles(page(1).getView()));

        tap(find(page(1).getView(), "Show more"));
        // Only "Basics" grows. The "Rails" row already showed both its cards.
        assertEquals(Arrays.asList("Basics", "Welcome", "Warm-up", "Breathing", "Rails", "Welcome", "Strength"), titles(page(1).getView()));
    }
}
