package com.brideno.utilities;

/**
 * An unexpected server answer, reported through IssueLoggingReport without crashing the app.
 */
public class NonFatalException extends Exception {
    /**
     * Checked: callers must catch or declare it.
     */
    public NonFatalException(String message) {
        super(message);
    }
}
