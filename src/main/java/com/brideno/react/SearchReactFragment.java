package com.brideno.react;

import android.os.Bundle;

/**
 * Full-screen search opened from the toolbar search button; the component searches through
 * NativeComponent.getFilteredItems.
 */
public class SearchReactFragment extends ReactFragment {

    public static SearchReactFragment newInstance() {
        // There are no arguments. The component gets its results from getFilteredItems.
        return new SearchReactFragment();
    }

    @Override
    public Bundle getInitialProperties() {
        // Only the standard properties are passed.
        return getStandardProperties();
    }

    @Override
    public String getMainComponentName() {
        return "SearchScreen";
    }

    @Override
    public boolean isReactFragment() {
        return true;
    }
}
