// Stand-in for React Native's com.facebook.react.bridge.ReadableArray (React Native's runtime
// cannot run on a JVM). An array received from JS.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);

    String getString(int index);

    ArrayList<Object> toArrayList();
}
