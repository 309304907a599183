// Stand-in for React Native's com.facebook.react.bridge.ReactContext (React Native's runtime cannot
// run on a JVM). Holds the native modules registered through the ReactInstanceManager and records
// every event sent to JS through DeviceEventManagerModule.RCTDeviceEventEmitter, in order, so it
// can be observed.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReactContext extends ContextWrapper {
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final List<Map.Entry<String, Object>> emittedEvents =
            Collections.synchronizedList(new ArrayList<>());
    private final DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter =
            (eventName, data) -> emittedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
    private boolean active;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Called by the ReactInstanceManager once its packages' modules are registered. As React Native
     * does, a module that declares two @ReactMethods under one name is refused.
     */
    public void initializeWithModules(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            Set<String> methodNames = new HashSet<>();
            for (Method method : module.getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(ReactMethod.class) && !methodNames.add(method.getName())) {
                    throw new IllegalArgumentException("Java Module " + module.getName()
                            + " method name already registered: " + method.getName());
                }
            }
            nativeModules.put(module.getName(), module);
        }
        active = true;
    }

    /**
     * True from initializeWithModules on and never reset, whereas React Native turns false once
     * the instance is destroyed.
     */
    public boolean hasActiveCatalystInstance() {
        return active;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : nativeModules.values()) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    /**
     * The module JS reaches as NativeModules.<moduleName>, or null.
     */
    public NativeModule getNativeModule(String moduleName) {
        return nativeModules.get(moduleName);
    }

    /**
     * Only the device event emitter exists on this JVM stand-in.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new UnsupportedOperationException("No JS module " + jsInterface.getName());
        }
        return jsInterface.cast(deviceEventEmitter);
    }

    /**
     * Events emitted to JS so far: (event name, data) in the order they were sent.
     */
    public List<Map.Entry<String, Object>> getEmittedEvents() {
        synchronized (emittedEvents) {
            return new ArrayList<>(emittedEvents);
        }
    }
}
