/*
 * Base class for fragments that host a React Native component in a gesture-handler root view.
 * onCreateView inflates getLayout() and, if it contains react_root_view, starts the component
 * named by getMainComponentName with getInitialProperties, using the ReactInstanceManager of the
 * hosting MainActivity. Subclasses supply those two methods; reloadReact and updateUser push fresh
 * properties to the running component later. A broadcast receiver registered on attach and
 * unregistered on detach calls updateUser on the unlock-videos action. getStandardProperties
 * builds a shared bundle of colors, app properties and ids for subclasses.
 */
package com.brideno.react;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.MainActivity;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.util.Map;
import java.util.Objects;

public abstract class ReactFragment extends LVAFragment {

    /**
     * Null when the layout has no react_root_view, which turns reloadReact and updateUser into
     * no-ops.
     */
    protected RNGestureHandlerEnabledRootView reactRootView;
    /**
     * Created lazily and reused across later attaches.
     */
    private UnlockOrLockVideos notificationUnlockVideos;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        registerUnlockOrLockVideos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(getLayout(), container, false);
        setupReactView(rootView);

        return rootView;
    }

    protected void setupReactView(View rootView) {
        reactRootView = rootView.findViewById(R.id.react_root_view);
        // A layout without the React view yields a plain fragment; nothing is started.
        if (reactRootView == null) {
            return;
        }

        ReactInstanceManager reactInstanceManager = createReactInstanceManager();
        reactRootView.removeAllViews();
        // Clearing the id means a later findViewById(R.id.react_root_view) on this hierarchy no
        // longer finds this view.
        reactRootView.setId(View.NO_ID);
        reactRootView.setBackgroundColor(GetPropertiesApp.getColorScheme());

        reactRootView.startReactApplication(
                reactInstanceManager,
                getMainComponentName(),
                getInitialProperties());
    }

    protected ReactInstanceManager createReactInstanceManager() {
        // Also throws when the fragment is not attached, because getActivity() is then null and
        // instanceof is false.
        if (!(getActivity() instanceof MainActivity)) {
            throw new IllegalArgumentException("All of ReactFragment is just only created from MainActivity");
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        ReactInstanceManager reactInstanceManager = mainActivity.getCurrentReactInstanceManager();
        // Fails with this message if the activity has not built its manager yet.
        return Objects.requireNonNull(reactInstanceManager, "mReactInstanceManager has not been created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public abstract Bundle getInitialProperties();

    public abstract String getMainComponentName();

    protected int getLayout() {
        return R.layout.layout_react_fragment;
    }

    @Override
    public boolean isReactFragment() {
        return true;
    }

    /**
     * Reloading app React
     */
    @Override
    public void reloadReact() {
        if (reactRootView == null) {
            return;
        }

        // Properties are sent twice, first with reloadReact true and then false, so the component
        // sees a true-to-false change; each call builds a fresh bundle.
        Bundle initialProperties = getInitialProperties();
        initialProperties.putBoolean("reloadReact", true);
        reactRootView.setAppProperties(initialProperties);

        initialProperties = getInitialProperties();
        initialProperties.putBoolean("reloadReact", false);
        reactRootView.setAppProperties(initialProperties);
    }

    /**
     * Pushes fresh initial properties to the React root view.
     */
    public void updateUser() {
        if (reactRootView != null) {
            reactRootView.setAppProperties(getInitialProperties());
        }
    }

    public static Bundle getStandardProperties() {
        Bundle design = new Bundle();
        design.putString("ColorScheme", LVATabUtilities.getAppProperty("ColorScheme"));
        // These colors fall back to the given defaults when the property is missing; ContainerHEX
        // is fixed.
        design.putString("ScheduledHEX", LVATabUtilities.getAppProperty("ScheduledHEX", "#c0768f"));
        design.putString("JournalHEX", LVATabUtilities.getAppProperty("JournalHEX", "#33B5E5"));
        design.putString("WatchedHEX", LVATabUtilities.getAppProperty("WatchedHEX", "#2BBBAD"));
        // "#" is prepended unconditionally, so an app value such as "FF0000" is sent as "#FF0000".
        design.putString("HighlightHEX", "#" + LVATabUtilities.getAppProperty("HighlightHEX"));
        design.putString("MissedHEX", LVATabUtilities.getAppProperty("MissedHEX", "#E75561"));
        design.putString("ContainerHEX", "#BBBBBB");

        Bundle appProperties = new Bundle();
        Map<String, String> listAppProperties = LVATabUtilities.appProperties;
        // Every app property is copied as a string; isCalendarMainTab is added afterwards and so
        // replaces any property with that name.
        for (Map.Entry<String, String> item: listAppProperties.entrySet()) {
            appProperties.putString(item.getKey(), item.getValue());
        }
        appProperties.putBoolean("isCalendarMainTab", GetPropertiesApp.supportsSchedulingAndTracking());

        Bundle properties = new Bundle();
        properties.putBundle("Design", design);
        properties.putString("AppId", LVATabUtilities.getAppId());
        properties.putString("CustomerId", Utilities.getExternalCustomerID());
        properties.putString("ViewType", "CalendarView");
        properties.putBundle("appProperties", appProperties);

        return properties;
    }

    @Override
    public void onDestroyView() {
        // The React application is unmounted before the parent tears the view down.
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView.removeAllViews();
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterUnlockOrLockVideos();
    }

    protected void onUnlockOrLockVideos() {
        updateUser();
    }

    public void registerUnlockOrLockVideos() {
        if (notificationUnlockVideos == null) {
            notificationUnlockVideos = new UnlockOrLockVideos();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brideno.core.UNLOCKVIDEOS");
        // Registration is skipped when there is no context.
        if (getContext() != null)
            getContext().registerReceiver(notificationUnlockVideos, intentFilter);
    }

    public void unregisterUnlockOrLockVideos() {
        if (notificationUnlockVideos != null) {
            try {
                // Exceptions are swallowed, including the IllegalArgumentException Android throws
                // for a receiver that is not registered.
                getContext().unregisterReceiver(notificationUnlockVideos);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Each broadcast calls the overridable onUnlockOrLockVideos, which by default re-sends the
     * initial properties.
     */
    public class UnlockOrLockVideos extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUnlockOrLockVideos();
        }
    }
}
