/*
 * Tests app start and the first taps. Startup shows the main tab bar, Home's collections and the
 * app title. Tapping a collection pushes it inside the Home page. Tapping a video there opens its
 * detail screen full screen with the video's id in the arguments.
 */
package com.brideno.refactor.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brideno.ScreenTestCase;
import com.brideno.core.R;
import com.brideno.refactor.exoPlayer.BaseVideoDetailScreenFragment;
import com.brideno.refactor.tab.ui.CollectionDetailTab;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ScreenTestCase {

    @Test
    public void startShowsTheMainTabsOfTheDataFile() {
        TabLayout bar = activity.findViewById(R.id.tab_layout);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < bar.getTabCount(); i++) {
            // String.valueOf turns a tab with no text into "null", which would fail the comparison
            // visibly.
            tabs.add(String.valueOf(bar.getTabAt(i).getText()));
        }
        // Nine main tabs by position: four fit beside "More", which holds the other five
        assertEquals(Arrays.asList("Home", "Discover", "Workout", "Programs", "More"), tabs);
        // The first tab, Home, is selected at start.
        assertEquals(0, bar.getSelectedTabPosition());
        assertEquals(Arrays.asList("Basics", "Advanced", "Extras"), titles(page(0).getView()));
        // At start the toolbar's only text is the app name.
        assertEquals(Arrays.asList("Brideno Sample"), texts(activity.findViewById(R.id.toolbar)));
    }

    @Test
    public void tappingARowOpensItsScreen() throws Exception {
        waitBetweenTaps();
        tap(find(page(0).getView(), "Basics"));
        // A collection opens inside the Home page
        assertTrue(top() instanceof CollectionDetailTab);
        // Exactly one screen sits on top of the Home page.
        assertEquals(1, TabLayoutNavigator.countFragments());
        assertEquals(Arrays.asList("Welcome", "Warm-up", "Breathing"), titles(top().getView()));

        // A video opens its details screen over the whole app
        waitBetweenTaps();
        tap(find(top().getView(), "Welcome"));
        // The detail screen goes through the full-screen navigator under the tag "DetailsScreen",
        // not onto the page.
        assertEquals("DetailsScreen", fullScreen());
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof BaseVideoDetailScreenFragment);
        // "Welcome" is the video with id 101, passed to the screen under the "videoId" argument.
        assertEquals("101", FullScreenNavigator.getCurrentFragment().getArguments().getString("videoId"));
    }
}
