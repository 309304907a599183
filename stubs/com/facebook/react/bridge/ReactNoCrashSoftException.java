// Stand-in for React Native's com.facebook.react.bridge.ReactNoCrashSoftException (React Native's
// runtime cannot run on a JVM). An exception that is reported but never thrown to crash the app.
package com.facebook.react.bridge;

public class ReactNoCrashSoftException extends RuntimeException {
    public ReactNoCrashSoftException(String message) {
        super(message);
    }
}
