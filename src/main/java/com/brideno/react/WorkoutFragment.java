package com.brideno.react;

import android.os.Bundle;

import com.brideno.core.LVAFragment;

/**
 * Plays a downloaded workout (a collection) in React Native; the component reads the collection
 * and its downloaded files through NativeComponent with the tab id.
 */
public class WorkoutFragment extends ReactFragment {

    public static LVAFragment newInstance(String tabId) {
        Bundle args = new Bundle();
        // The tab id is the only argument. The component finds the collection and its downloaded
        // files with it.
        args.putString(TAB_ID, tabId);
        WorkoutFragment fragment = new WorkoutFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Bundle getInitialProperties() {
        Bundle initialProperties = getStandardProperties();
        // The tab id is passed as "TabId", the key the React component reads.
        initialProperties.putString("TabId", getTabId());
        return initialProperties;
    }

    @Override
    public String getMainComponentName() {
        return "Workout";
    }

    @Override
    public boolean isReactFragment() {
        return true;
    }
}
