package com.brideno.utilities;

import android.util.Log;

import retrofit2.Call;

/**
 * Records failures for diagnosis in the device log.
 */
public class IssueLoggingReport {
    private static final String TAG = "BRIDENO_ISSUE";

    /**
     * Logs a failed back-end call by method and URL.
     */
    public static void addLoggingError(Call<?> call) {
        // Null calls are ignored.
        if (call == null) {
            return;
        }
        // Uses the request as built, without the response.
        Log.e(TAG, "Request failed: " + call.request().method() + " " + call.request().url());
    }

    /**
     * Variant for calls made outside Retrofit.
     */
    public static void addLoggingError(String url, String message) {
        Log.e(TAG, "Request failed: " + url + " - " + message);
    }

    /**
     * Logs a non-fatal problem with its stack trace.
     */
    public static void logReportIssue(Throwable throwable) {
        // Logged only; nothing is thrown.
        Log.e(TAG, "Non-fatal issue", throwable);
    }
}
