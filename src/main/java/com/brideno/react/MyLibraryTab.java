package com.brideno.react;

import android.os.Bundle;

import com.brideno.core.LVAFragment;

/**
 * "My Library" main tab (template 33): watchlist, favourites and downloads, all read by the React
 * component through NativeComponent.
 */
public class MyLibraryTab extends ReactFragment {

    public static LVAFragment newInstance(String tabId) {
        Bundle args = new Bundle();
        // The tab id is the only argument. The component reads the library lists itself.
        args.putString(TAB_ID, tabId);
        MyLibraryTab fragment = new MyLibraryTab();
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
        return "MyLibrary";
    }

    @Override
    public boolean isReactFragment() {
        return true;
    }
}
