/*
 * Drives the app from its first screen by selecting tabs and tapping, and checks which screen or
 * activity each tap reaches and what data it carries. Items open either a full-screen fragment,
 * read through FullScreenNavigator, or an activity, read as the next started intent from the
 * Robolectric shadow of the application. The play helper returns to the root before each item, so
 * every item is opened from the same Extras list.
 */
package com.brideno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brideno.core.LVAFragment;
import com.brideno.core.R;
import com.brideno.core.YouTubeFragment;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.react.FilterTab;
import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Every screen the code offers is reached by taps from the first screen with the shipped data file.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleContentTest extends ScreenTestCase {

    @Test
    public void discoverRailsShowsTwoTappableVideoCards() throws Exception {
        selectTab(1);
        waitBetweenTaps();
        tap(find(page(1).getView(), "Rails"));
        // The Rails row opens the tab whose id is "13".
        assertEquals("13", ((LVAFragment) top()).getTabId());
        // Cards with their running time, not titles over empty rails
        assertEquals(Arrays.asList("2 mins", "Welcome", "20 mins", "Strength"), texts(top().getView()));
        waitBetweenTaps();
        tap(find(top().getView(), "Strength"));
        // The Strength card opens a full-screen screen whose arguments carry the video id.
        assertEquals("104", FullScreenNavigator.getCurrentFragment().getArguments().getString("videoId"));
    }

    @Test
    public void filtersAndTheExtrasItemsAreReachedByTaps() throws Exception {
        selectTab(1);
        // The filter button is looked up on the activity rather than on the page, because it sits
        // outside the tab's fragment view.
        tap(activity.findViewById(R.id.filter_button));
        assertEquals("FilterScreen", fullScreen());
        // back() pops the filter screen before the tab is switched.
        FullScreenNavigator.back();
        selectTab(4);
        ListView more = page(4).getView().findViewById(R.id.list_view);
        more.performItemClick(more.getChildAt(4), 4, 4);
        idle();
        assertTrue(top() instanceof FilterTab);

        selectTab(0);
        waitBetweenTaps();
        tap(find(page(0).getView(), "Extras"));
        assertEquals(Arrays.asList("Studio guide", "Studio tour", "Evening talk", "Full class", "Mobility"), titles(top().getView()));
        // The four items lead to different results: a PDF viewer activity, an in-app YouTube
        // screen, and two intents carrying video ids. One of those intents comes from the play
        // button, the other from the preview area.
        assertEquals(PDFViewerActivity.class.getName(), play("Studio guide", R.id.play_button2).getComponent().getClassName());
        play("Studio tour", R.id.play_button2);
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof YouTubeFragment);
        assertEquals("108", play("Evening talk", R.id.play_button2).getStringExtra("com.brideno.EXTRA_VIDEO_ID"));
        assertEquals("110", play("Full class", R.id.previewRL).getStringExtra("com.brideno.EXTRA_VIDEO_ID"));

        play("Mobility", R.id.btn_subtitle);
        // The subtitle list is added to the activity's own fragment manager under the tag "Show
        // Subtitle list", not to the full-screen stack.
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("Show Subtitle list").getView();
        assertTrue(find(sheet, "English") != null && find(sheet, "Spanish") != null);
        View screen = FullScreenNavigator.getCurrentFragment().getView();
        // The details screen underneath stays in place while the sheet is open, with its schedule
        // area visible.
        assertTrue(screen.findViewById(R.id.contentSchedule).isShown());
    }

    @Test
    public void aLockedCardWithAPreviewShowsItsPreviewButton() throws Exception {
        waitBetweenTaps();
        tap(find(page(0).getView(), "Extras"));
        // The Preview label is tapped straight from the Extras list, without opening the locked
        // item's details first.
        tap(find(top().getView(), "Preview"));
        // The preview starts the same video id, 110, that the Full class item's preview area
        // starts.
        assertEquals("110", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("com.brideno.EXTRA_VIDEO_ID"));
    }

    /** Opens the item's details screen from the list on top and taps the view there. */
    private Intent play(String title, int id) throws InterruptedException {
        // Closes any full-screen screen left by the previous item, so top() is the Extras list
        // again.
        FullScreenNavigator.backToRoot();
        idle();
        // Without this wait, the row tap could fall within two seconds of the previous tap and be
        // ignored.
        waitBetweenTaps();
        tap(find(top().getView(), title));
        FullScreenNavigator.getCurrentFragment().getView().findViewById(id).performClick();
        idle();
        // The shadow hands out each started intent once, so this returns only what this tap
        // started, or null if the tap opened a fragment instead.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
