/*
 * Turns app properties into theme colours, switches, a label and version numbers, with nothing
 * cached: each property-backed getter reads its property again on every call. All colour getters
 * go through color(), which parses the value or falls back to a default. Several defaults are
 * other getters, so an unset navigation bar follows the background and unset buttons follow the
 * highlight. Defaults that differ by theme ask dark(), which also updates the public isDark flag
 * as it reads ColorScheme.
 */
package com.brideno.helper;

import android.graphics.Color;
import android.text.TextUtils;

import com.brideno.core.BuildConfig;
import com.brideno.core.LVATabUtilities;

/**
 * Theme colours, labels, switches and version information read from the app properties. Colour
 * properties hold a hex value without "#"; a missing or unreadable one gives the built-in default.
 */
public class GetPropertiesApp {
    /** True when the app property ColorScheme is "Dark"; refreshed by every colour getter. */
    public static boolean isDark = false;

    private static String myLibraryMainTab;

    public static int getColorScheme() {
        // With ColorScheme "Dark" an unset BackgroundHEX gives 0xFF121212, otherwise 0xFFFFFFFF.
        return color("BackgroundHEX", dark() ? 0xFF121212 : 0xFFFFFFFF);
    }

    public static int getHighlightHEX() {
        return color("HighlightHEX", 0xFF2196F3);
    }

    public static int getColorText() {
        return color("TextHEX", dark() ? 0xFFFFFFFF : 0xFF212121);
    }

    public static int getTextNormal() {
        return color("TextNormalHEX", dark() ? 0xB3FFFFFF : 0x8A000000);
    }

    public static int getBackGroundColorItemCollection() {
        return color("ItemCollectionBackgroundHEX", dark() ? 0xFF1E1E1E : 0xFFF5F5F5);
    }

    public static int getBackgroundColorLabelRunningTime() {
        return color("RunningTimeBackgroundHEX", 0x99000000);
    }

    public static int getTextColorLabelRunningTime() {
        return color("RunningTimeTextHEX", 0xFFFFFFFF);
    }

    public static int getBackgroundDescription() {
        // The default argument is evaluated on every call, so BackgroundHEX and the scheme are
        // read even when DescriptionBackgroundHEX is set.
        return color("DescriptionBackgroundHEX", getColorScheme());
    }

    public static int getBackgroundNavBar() {
        return color("NavBarHEX", getColorScheme());
    }

    public static int getNavBarHighlight() {
        return color("NavBarHighlightHEX", getHighlightHEX());
    }

    public static int getBgWorkoutButton() {
        return color("WorkoutButtonHEX", getHighlightHEX());
    }

    public static int getCustomPlayButtonColor() {
        return color("PlayButtonHEX", getHighlightHEX());
    }

    public static int getLindSeparate() {
        return color("LineSeparatorHEX", 0x33888888);
    }

    public static int getPrimaryItemHEX() {
        return color("PrimaryItemHEX", getColorText());
    }

    public static int getSecondaryItemHEX() {
        return color("SecondaryItemHEX", 0xFF9E9E9E);
    }

    public static int getSecondaryElevationHEX() {
        return color("SecondaryElevationHEX", dark() ? 0xFF2A2A2A : 0xFFEEEEEE);
    }

    public static String getDownloadsLabel() {
        String label = LVATabUtilities.getAppProperty("CustomDownloadsLabel");
        // TextUtils.isEmpty treats null and "" alike; the fallback "Downloads" passes through
        // getLocalizedString just as a custom label does.
        return LVATabUtilities.getLocalizedString(TextUtils.isEmpty(label) ? "Downloads" : label);
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static int getCurrentVersionApp() {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * Lowest version the app suggests updating to; 0 when not set.
     */
    public static int getMinimumSuggestedAppVersion() {
        try {
            // The value is trimmed first, so " 42 " gives 42; an empty or non-numeric value such
            // as "4.2" throws NumberFormatException and yields 0.
            return Integer.parseInt(LVATabUtilities.getAppProperty("MinimumSuggestedAndroidVersion").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean supportsSchedulingAndTracking() {
        return isOn("SupportsSchedulingAndTracking");
    }

    public static boolean sendProgressTrackingUpdates() {
        return isOn("SendProgressTrackingUpdates");
    }

    public static boolean isHideItemStampsForCollection() {
        return isOn("HideItemStampsForCollections");
    }

    public static boolean isHideItemStampsForVideo() {
        return isOn("HideItemStampsForVideos");
    }

    public static boolean isCalendarHideMarkCompletePreviously() {
        return isOn("CalendarHideMarkCompletePreviously");
    }

    public static boolean isVideosCanOnlyBeCompletedOnce() {
        return isOn("VideosCanOnlyBeCompletedOnce");
    }

    /**
     * Remembers the main tab shown as "My Library"; null clears it.
     */
    public static void setMyLibraryMainTab(String tabTitle) {
        myLibraryMainTab = tabTitle;
    }

    static boolean isOn(String key) {
        String value = LVATabUtilities.getAppProperty(key).trim();
        // Only "1" or "true" in any letter case turn a switch on; "yes", "0" or an empty value
        // leave it off.
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    private static boolean dark() {
        // Compared without regard to case, so "dark" also counts; any other value means the light
        // defaults.
        isDark = LVATabUtilities.getAppProperty("ColorScheme").equalsIgnoreCase("Dark");
        return isDark;
    }

    private static int color(String key, int defaultColor) {
        String value = LVATabUtilities.getAppProperty(key).trim();
        if (value.isEmpty()) {
            return defaultColor;
        }
        try {
            // Color.parseColor needs a leading "#": "FF5722" becomes "#FF5722", an opaque colour,
            // while an eight-digit value keeps its leading alpha byte.
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            // Malformed text such as "GGGGGG" makes parseColor throw, so the default is returned.
            return defaultColor;
        }
    }
}
