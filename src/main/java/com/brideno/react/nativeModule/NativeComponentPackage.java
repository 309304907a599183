/*
 * Gives React Native the app's two native modules each time it builds a React context.
 */
package com.brideno.react.nativeModule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the app's native modules with React Native: NativeComponent (JS:
 * NativeModules.NativeComponent) and the LVARNEventEmitter.
 */
public class NativeComponentPackage implements ReactPackage {
    public static final String NATIVE_COMPONENT_NAME = "NativeComponent";

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new NativeComponent(reactContext, NATIVE_COMPONENT_NAME));
        // Constructing the emitter here makes it the instance that LVARNEventEmitter.getInstance
        // returns, so native code can send events to JS through it.
        modules.add(new LVARNEventEmitter(reactContext));
        return modules;
    }
}
