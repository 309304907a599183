/*
 * Shows the Notification React component with only the standard properties, adding no tab, item or
 * video id.
 */
package com.brideno.react;

import android.os.Bundle;

/**
 * Notifications list opened from the toolbar bell.
 */
public class NotificationFragment extends ReactFragment {

    @Override
    public Bundle getInitialProperties() {
        return getStandardProperties();
    }

    @Override
    public String getMainComponentName() {
        return "Notification";
    }

    @Override
    public boolean isReactFragment() {
        return true;
    }
}
