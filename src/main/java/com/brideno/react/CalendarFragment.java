package com.brideno.react;

import android.os.Bundle;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.google.gson.Gson;

import java.util.Collections;

/**
 * Calendar main tab (template 17): the scheduled, watched and missed videos of the month, with
 * this month's events passed to the React component as JSON.
 */
public class CalendarFragment extends ReactFragment {

    public static LVAFragment newInstance(String tabId) {
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(createArguments(tabId));

        return fragment;
    }

    /**
     * The tab id is the only argument. CalendarFragmentInsideNestScrollView builds its arguments
     * here too.
     */
    protected static Bundle createArguments(String tabId) {
        Bundle args = new Bundle();
        args.putString(TAB_ID, tabId);
        return args;
    }

    @Override
    public Bundle getInitialProperties() {
        Bundle initialProperties = getStandardProperties();
        initialProperties.putString("TabId", getTabId());
        // The events are serialized once, when the props are built. A null list is sent as "[]",
        // so the component always receives an array.
        initialProperties.putString("Events", new Gson().toJson(
                LVATabUtilities.currentMonthEvents != null
                        ? LVATabUtilities.currentMonthEvents : Collections.emptyList()));
        return initialProperties;
    }

    /**
     * Passes the refreshed LVATabUtilities.currentMonthEvents to the component.
     */
    public void updateEventForCalendar() {
        updateUser();
    }

    @Override
    public String getMainComponentName() {
        return "Calendar";
    }

    @Override
    public boolean isReactFragment() {
        return true;
    }
}
