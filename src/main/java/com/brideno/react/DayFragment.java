package com.brideno.react;

import android.os.Bundle;

/**
 * One calendar day opened from the calendar: its date and that day's events (JSON text from JS)
 * are kept in the arguments and passed to the component.
 */
public class DayFragment extends ReactFragment {
    private static final String DATE = "date";
    private static final String EVENTS = "events";

    /**
     * This may be called before the fragment is shown. Call it before the fragment is added,
     * because setArguments fails once the fragment's state is saved.
     */
    public void setDate(String date) {
        requireArgumentsBundle().putString(DATE, date);
    }

    public void setEvents(String events) {
        requireArgumentsBundle().putString(EVENTS, events);
    }

    /**
     * The values live in the arguments so they are kept when the fragment is recreated.
     */
    private Bundle requireArgumentsBundle() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    @Override
    public Bundle getInitialProperties() {
        Bundle initialProperties = getStandardProperties();
        if (getArguments() != null) {
            initialProperties.putString("Date", getArguments().getString(DATE));
            // The events text is passed on as received, not parsed here.
            initialProperties.putString("DayEvents", getArguments().getString(EVENTS));
        }
        return initialProperties;
    }

    @Override
    public String getMainComponentName() {
        return "Day";
    }

    @Override
    public boolean isReactFragment() {
        return true;
    }
}
