// Stand-in for the BugSense crash-reporting SDK's com.bugsense.trace.BugSenseHandler, which no
// registry serves. Only the member the app calls; it writes the report to the device log.
package com.bugsense.trace;

import android.util.Log;

public class BugSenseHandler {
    public static void sendException(Exception exception) {
        Log.e("BugSenseHandler", "Handled exception", exception);
    }
}
