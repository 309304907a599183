// Stand-in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule (React Native's
// runtime cannot run on a JVM). Base of native modules that keep the React application context.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    /**
     * The context the module was created with (null for a module made without one).
     */
    public ReactApplicationContext getReactApplicationContext() {
        // Returns null here, where React Native throws for a module made without a context.
        return reactApplicationContext;
    }

    /**
     * Constants exported to JS with the module; none by default.
     */
    public Map<String, Object> getConstants() {
        return null;
    }
}
