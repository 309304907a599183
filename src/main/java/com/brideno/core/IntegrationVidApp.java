package com.brideno.core;

/**
 * Settings of the app's back-end API, set from the app data file.
 */
public class IntegrationVidApp {
    /** Base URL of the back-end API, ending with "/"; the app id follows it. */
    public static String apiBaseURL = "";
    /** Sent as the x-api-key header. */
    public static String apiKey = "";
}
