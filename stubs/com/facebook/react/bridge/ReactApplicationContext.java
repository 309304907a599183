// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (React Native's
// runtime cannot run on a JVM). The ReactContext wrapping the application context, given to native
// modules.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        // React Native passes getApplicationContext() on with no fallback to the context.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
