// Stand-in for React Native's com.facebook.react.bridge.WritableMap (React Native's runtime cannot
// run on a JVM). An object built in Java to send to JS.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putArray(String key, WritableArray value);

    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putMap(String key, WritableMap value);

    void putString(String key, String value);
}
