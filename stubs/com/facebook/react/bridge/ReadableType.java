// Stand-in for React Native's com.facebook.react.bridge.ReadableType (React Native's runtime cannot
// run on a JVM). The JS type of a value in a ReadableMap or ReadableArray.
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
