// Stand-in for React Native's com.facebook.react.bridge.WritableArray (React Native's runtime cannot
// run on a JVM). An array built in Java to send to JS.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushMap(WritableMap map);

    void pushString(String value);
}
