package com.brideno.react;

import android.os.Bundle;

import com.brideno.core.LVAFragment;

/**
 * Profile and settings screen (template 31, or opened for result from the Wi-Fi-only download
 * dialog); the React component reads and changes the settings through NativeComponent.
 */
public class ProfileScreen extends ReactFragment {

    public static LVAFragment newInstance(String tabId) {
        Bundle args = new Bundle();
        // The tab id is the only argument. The component reads and writes the settings itself.
        args.putString(TAB_ID, tabId);
        ProfileScreen fragment = new ProfileScreen();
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
        return "Profile";
    }

    @Override
    public boolean isReactFragment() {
        return true;
    }
}
