// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule (React Native's runtime
// cannot run on a JVM). Marker of the JS-side modules that Java calls into.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
