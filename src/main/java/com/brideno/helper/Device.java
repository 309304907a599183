/*
 * Reads the current display metrics, in pixels, from the given context's resources.
 */
package com.brideno.helper;

import android.content.Context;

/**
 * Screen metrics of the device.
 */
public class Device {
    public static int getHeightDevice(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWidthDevice(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
