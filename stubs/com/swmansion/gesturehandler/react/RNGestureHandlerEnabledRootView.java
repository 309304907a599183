// Stand-in for react-native-gesture-handler's
// com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView (a ReactRootView; React
// Native's runtime cannot run on a JVM, so no JS component is rendered). A plain FrameLayout that
// keeps the instance manager, the component name and the app properties it was started with.
package com.swmansion.gesturehandler.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;

public class RNGestureHandlerEnabledRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private Bundle appProperties;

    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }

    public RNGestureHandlerEnabledRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle initialProperties) {
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        this.appProperties = initialProperties;
    }

    /**
     * Only stores the bundle here, whereas ReactRootView also reruns the running JS application
     * with the new properties.
     */
    public void setAppProperties(Bundle appProperties) {
        this.appProperties = appProperties;
    }

    public void unmountReactApplication() {
        reactInstanceManager = null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }
}
