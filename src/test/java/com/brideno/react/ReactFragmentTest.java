/*
 * Robolectric tests check the screens that host a React Native root view: the calendar tab reached
 * from a list on tab 4, the full-screen search opened by the toolbar filter, and the calendar
 * schedule opened from a video's details. Each test reaches its fragment by taps, then reads the
 * JS module name and the Bundle of app properties on the root view. Two tests then change state,
 * with a new customer ID plus an unlock broadcast or a reload, and check that the same root view
 * gets the new properties.
 */
package com.brideno.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ListView;

import com.brideno.AppTestCase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.Utilities;
import com.brideno.react.nativeModule.NativeComponent;
import com.brideno.react.nativeModule.NativeComponentPackage;
import com.brideno.refactor.navigator.FixScreenNavigator;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.google.android.material.tabs.TabLayout;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReactFragmentTest extends AppTestCase {

    @Test
    public void calendarTabStartsItsComponentAndUpdatesOnUnlock() {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The first item of the list on tab 4 opens the calendar as the current tab-navigator
        // fragment.
        tabs.getTabAt(4).select();
        idle();
        ListView more = TabLayoutNavigator.getFragments()[4].getView().findViewById(R.id.list_view);
        more.performItemClick(null, 0, 0);
        idle();

        CalendarFragment calendar = (CalendarFragment) TabLayoutNavigator.getCurrentFragment();
        // The root view must share the activity's React instance manager instead of starting its
        // own.
        RNGestureHandlerEnabledRootView root = calendar.reactRootView;
        assertSame(activity.getCurrentReactInstanceManager(), root.getReactInstanceManager());
        assertEquals("Calendar", root.getJSModuleName());
        Bundle props = root.getAppProperties();
        assertEquals("brideno-sample", props.getString("AppId"));
        // CustomerId is empty while signed out; colours and ColorScheme are read from the nested
        // Bundles Design and appProperties.
        assertEquals("", props.getString("CustomerId"));
        assertEquals("#3F51B5", props.getBundle("Design").getString("HighlightHEX"));
        assertEquals("#c0768f", props.getBundle("Design").getString("ScheduledHEX"));
        assertEquals("Light", props.getBundle("appProperties").getString("ColorScheme"));
        assertTrue(props.getBundle("appProperties").getBoolean("isCalendarMainTab"));
        assertEquals("5", props.getString("TabId"));

        // The new customer ID reaches the root view already running after sendActionUnlockVideos,
        // with no new view made.
        Utilities.saveExternalCustomerID("cust-7");
        Utilities.sendActionUnlockVideos();
        idle();
        assertEquals("cust-7", root.getAppProperties().getString("CustomerId"));

        // reloadReact is read with a default of true, so the assert passes only if the key is
        // present and set to false.
        Utilities.reloadReact();
        idle();
        assertFalse(root.getAppProperties().getBoolean("reloadReact", true));
    }

    @Test
    public void toolbarFilterOpensFullScreenSearchThatGoesBack() {
        // Tab 1 gets the filter button and the Grid template, then the second tab and the first
        // are selected in turn so the first tab is shown again after the change.
        Tab home = LVATabUtilities.vidAppTabs.get("1");
        home.getProperties().put("NavBarFilterView", "1");
        home.getProperties().put("FilterViewTemplate", "Grid");
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        idle();
        tabs.getTabAt(0).select();
        idle();
        activity.findViewById(R.id.filter_button).performClick();
        idle();

        // The filter opens a full-screen FilterTab running Search with ShowFilter, and
        // FixScreenNavigator is added alongside it; im_expand later closes both.
        FilterTab filter = (FilterTab) FullScreenNavigator.getCurrentFragment();
        assertEquals("Search", filter.reactRootView.getJSModuleName());
        assertEquals("Grid", filter.reactRootView.getAppProperties().getString("FilterTemplate"));
        assertTrue(filter.reactRootView.getAppProperties().getBoolean("ShowFilter"));
        assertTrue(FixScreenNavigator.getInstance().isAdded());
        ((NativeComponent) activity.getCurrentReactInstanceManager().getCurrentReactContext()
                .getNativeModule(NativeComponentPackage.NATIVE_COMPONENT_NAME)).reloadReact();
        idle();
        // The native module was fetched by its registered name and cast, rather than by class as
        // in the sign-in test, and its reloadReact must reach this root view as well.
        assertFalse(filter.reactRootView.getAppProperties().getBoolean("reloadReact", true));
        filter.getView().findViewById(R.id.im_expand).performClick();
        idle();
        assertEquals(0, FullScreenNavigator.countFragments());
        assertFalse(FixScreenNavigator.getInstance().isAdded());
    }

    @Test
    public void scheduleButtonOpensTheCalendarScheduleOfTheVideo() {
        // A customer ID and ShowScheduleIconOnDetailScreen are set before the details screen
        // opens, and its contentSchedule view is then tapped.
        Utilities.saveExternalCustomerID("1001");
        LVATabUtilities.appProperties.put("ShowScheduleIconOnDetailScreen", "1");
        Utilities.showDetailsScreen(LVATabUtilities.vidAppVideos.get("101"), null);
        idle();
        FullScreenNavigator.getCurrentFragment().getView().findViewById(R.id.contentSchedule).performClick();
        idle();

        // The schedule fragment is found by tag, and its Item Bundle carries the ID, title and
        // type of video 101.
        ReactFragment schedule = (ReactFragment) FullScreenNavigator.findFragmentByTag("CalendarScheduleFragment");
        assertEquals("CalendarSchedule", schedule.reactRootView.getJSModuleName());
        Bundle item = schedule.reactRootView.getAppProperties().getBundle("Item");
        assertEquals("101", item.getString("VideoId"));
        assertEquals("Welcome", item.getString("Title"));
        assertEquals("video", item.getString("ItemType"));
    }
}
