// Stand-in for React Native's com.facebook.react.bridge.Callback (React Native's runtime cannot run
// on a JVM). A JS callback handed to a native module method; tests implement it to see the values.
package com.facebook.react.bridge;

public interface Callback {
    /**
     * Calls the JS function with the given arguments, by convention (error, result...).
     */
    void invoke(Object... args);
}
