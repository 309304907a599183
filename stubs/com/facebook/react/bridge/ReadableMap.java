// Stand-in for React Native's com.facebook.react.bridge.ReadableMap (React Native's runtime cannot
// run on a JVM). An object received from JS.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    ReadableArray getArray(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();

    HashMap<String, Object> toHashMap();
}
