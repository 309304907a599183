// Stand-in for React Native's com.facebook.react.bridge.WritableNativeArray (React Native's runtime
// cannot run on a JVM). An array that really holds its values, in order.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its values in a plain Java list rather than in native memory as React Native does, so any
 * value can be read back with getMap or getString; reading one as the wrong kind throws
 * ClassCastException.
 */
public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    public WritableNativeArray() {
    }

    @Override
    public void pushMap(WritableMap map) {
        values.add(map);
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(WritableNativeMap.toJavaValue(value));
        }
        return list;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
