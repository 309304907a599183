// Stand-in for React Native's com.facebook.react.bridge.Promise (React Native's runtime cannot run
// on a JVM). A JS promise handed to a native module method; tests implement it to see the outcome.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    /**
     * React Native also offers reject overloads taking a code and message.
     */
    void reject(Throwable throwable);
}
