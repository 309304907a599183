package com.brideno.react;

import android.os.Bundle;

import com.brideno.core.LVAFragment;

/**
 * Circuit workout screen (template 34), a main tab or opened from a collection; the React component
 * reads the collection through NativeComponent with the tab id.
 */
public class CircuitFragment extends ReactFragment {

    public static LVAFragment newInstance(String tabId) {
        Bundle args = new Bundle();
        // The tab id is the only argument. The component looks up its collection with it.
        args.putString(TAB_ID, tabId);
        CircuitFragment fragment = new CircuitFragment();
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
        return "Circuit";
    }

    @Override
    public boolean isReactFragment() {
        return true;
    }
}
