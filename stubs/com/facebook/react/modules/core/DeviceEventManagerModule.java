// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule (React
// Native's runtime cannot run on a JVM). Only its JS-side emitter interface is used; the
// ReactContext stand-in records what is emitted through it.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
