// Stand-in for React Native's com.facebook.react.bridge.ReadableMapKeySetIterator (React Native's
// runtime cannot run on a JVM). Walks the keys of a ReadableMap.
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
