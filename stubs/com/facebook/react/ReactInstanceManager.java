// Stand-in for React Native's com.facebook.react.ReactInstanceManager (React Native's runtime cannot
// run on a JVM, so no JS bundle is loaded). Building it creates the ReactApplicationContext at once
// and registers the native modules of every added package in it; tests reach a module through
// getCurrentReactContext().getNativeModule(...) and call it as JS would, and read the events
// emitted to JS from getCurrentReactContext().getEmittedEvents().
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
        reactContext.initializeWithModules(modules);
    }

    /**
     * Never null here, whereas React Native returns null until the context has been created.
     */
    public ReactContext getCurrentReactContext() {
        return reactContext;
    }
}
