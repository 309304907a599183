// Stand-in for React Native's com.facebook.react.bridge.NativeModule (React Native's runtime cannot
// run on a JVM). A Java module that JS reaches as NativeModules.<getName()>.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
