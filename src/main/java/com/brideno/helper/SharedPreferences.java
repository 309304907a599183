/*
 * Reads and writes user details and settings as typed values in one private preferences file named
 * after the app package. Getters supply their own defaults for keys never written; setters use
 * apply(), which updates the in-memory copy at once and saves to disk in the background. Methods
 * taking a Context use it to reach the file, while the access token, terms flag and last video use
 * the static LVATabUtilities.context, which must already be set when they run.
 */
package com.brideno.helper;

import android.content.Context;

import com.brideno.core.LVATabUtilities;

/**
 * The signed-in user's details and the user settings, kept in the app's preferences (the same
 * file Utilities uses for the customer id and e-mail).
 */
public class SharedPreferences {
    /**
     * Key names inside the preferences file; renaming one makes values stored earlier unreachable.
     */
    private static final String USER_NAME = "UserName";
    private static final String PASSWORD = "UserPassword";
    private static final String AVATAR = "UserAvatar";
    private static final String ACCESS_TOKEN = "AccessToken";
    private static final String CUSTOM_TERMS_ACCEPTED = "CustomTermsAccepted";
    private static final String LAST_VIDEO_ID = "LastPlayedVideoId";
    private static final String DOWNLOAD_VIA_WIFI = "DownloadViaWifiOnly";
    private static final String CONTINUE_VIDEO_IN_BACKGROUND = "ContinueVideoInBackground";
    private static final String ALLOW_BACKGROUND_AUDIO = "AllowBackgroundAudio";
    private static final String AUTO_PLAY = "AutoPlay";
    private static final String DEFAULT_QUALITY = "DefaultDownloadQuality";
    /**
     * A prefix, not a full key: the video id is appended, so video "42" is stored under
     * "VHXFiles_42".
     */
    private static final String VHX_FILES = "VHXFiles_";
    /** Default download quality: a video height. */
    private static final int DEFAULT_QUALITY_HEIGHT = 720;

    /**
     * The Android type is written out in full because this class's own name hides it.
     */
    private static android.content.SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getUserName(Context context) {
        // An empty string, not null, when no name was saved.
        return preferences(context).getString(USER_NAME, "");
    }

    public static void saveUserName(Context context, String name) {
        preferences(context).edit().putString(USER_NAME, name).apply();
    }

    public static String getPassword(Context context) {
        return preferences(context).getString(PASSWORD, "");
    }

    public static void storePassword(Context context, String password) {
        preferences(context).edit().putString(PASSWORD, password).apply();
    }

    public static String getAvatar(Context context) {
        return preferences(context).getString(AVATAR, "");
    }

    public static String getAccessToken() {
        return preferences(LVATabUtilities.context).getString(ACCESS_TOKEN, "");
    }

    public static void saveAccessToken(String accessToken) {
        // Sign-out stores "" here rather than removing the key; getAccessToken returns "" either
        // way.
        preferences(LVATabUtilities.context).edit().putString(ACCESS_TOKEN, accessToken).apply();
    }

    public static boolean isCustomTermsAccepted() {
        return preferences(LVATabUtilities.context).getBoolean(CUSTOM_TERMS_ACCEPTED, false);
    }

    public static void saveCustomTermsAccepted(boolean accepted) {
        preferences(LVATabUtilities.context).edit().putBoolean(CUSTOM_TERMS_ACCEPTED, accepted).apply();
    }

    /**
     * Remembers the video played last.
     */
    public static void storeIdVideo(String videoId) {
        preferences(LVATabUtilities.context).edit().putString(LAST_VIDEO_ID, videoId).apply();
    }

    public static boolean getDownloadViaWifiSetting(Context context) {
        // Wi-Fi only downloads and continuing video in the background default to off.
        return preferences(context).getBoolean(DOWNLOAD_VIA_WIFI, false);
    }

    public static void saveDownloadViaWifiSetting(Context context, boolean wifiOnly) {
        preferences(context).edit().putBoolean(DOWNLOAD_VIA_WIFI, wifiOnly).apply();
    }

    public static boolean getContinueVideoInBackgroundSetting(Context context) {
        return preferences(context).getBoolean(CONTINUE_VIDEO_IN_BACKGROUND, false);
    }

    public static void saveContinueVideoInBackgroundSetting(Context context, boolean on) {
        preferences(context).edit().putBoolean(CONTINUE_VIDEO_IN_BACKGROUND, on).apply();
    }

    public static boolean getAllowBackgroundAudioSetting(Context context) {
        // Background audio and auto play default to on, unlike the other switches here.
        return preferences(context).getBoolean(ALLOW_BACKGROUND_AUDIO, true);
    }

    public static void saveAllowBackgroundAudioSetting(Context context, boolean on) {
        preferences(context).edit().putBoolean(ALLOW_BACKGROUND_AUDIO, on).apply();
    }

    public static boolean getAutoPlayValue(Context context) {
        return preferences(context).getBoolean(AUTO_PLAY, true);
    }

    public static void setAutoPlay(Context context, boolean autoPlay) {
        preferences(context).edit().putBoolean(AUTO_PLAY, autoPlay).apply();
    }

    /**
     * The download quality chosen by the user, as a video height.
     */
    public static int getDefaultQuality(Context context) {
        // 720 until the user picks another height; the value is stored as given, with no check
        // that it is a valid height.
        return preferences(context).getInt(DEFAULT_QUALITY, DEFAULT_QUALITY_HEIGHT);
    }

    public static void saveDefaultQuality(Context context, int quality) {
        preferences(context).edit().putInt(DEFAULT_QUALITY, quality).apply();
    }

    /**
     * Keeps the file list (JSON) of a downloaded VHX video.
     */
    public static void setFileJsonForVHX(Context context, String json, String videoId) {
        // One entry per video; saving again for the same id replaces the earlier list.
        preferences(context).edit().putString(VHX_FILES + videoId, json).apply();
    }

    public static void removeFileForVHX(Context context, String videoId) {
        // Removing a key that was never written has no effect, so this can run for any video id.
        preferences(context).edit().remove(VHX_FILES + videoId).apply();
    }
}
