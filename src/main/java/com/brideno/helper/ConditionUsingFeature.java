/*
 * Static checks of single app settings. Most read one property through GetPropertiesApp.isOn. The
 * reset-password check depends on a configured URL instead, the completed-video check depends on
 * scheduling and tracking support, and the terms check also consults a stored preference.
 */
package com.brideno.helper;

/**
 * Feature switches read from the app properties ("1" or "true" turns one on).
 */
public class ConditionUsingFeature {
    public static boolean allowOnBoardScreen() {
        return GetPropertiesApp.isOn("AllowOnboardingScreen");
    }

    /**
     * True while the custom terms screen must be shown: it is configured and not yet accepted.
     */
    public static boolean allowUseTermsScreen() {
        // Once acceptance is stored, this returns false even while the property stays on.
        return GetPropertiesApp.isOn("UseCustomTermsScreen") && !SharedPreferences.isCustomTermsAccepted();
    }

    public static boolean allowInputUserNameOrEmailIntoEmailBoxForLogInScreen() {
        return GetPropertiesApp.isOn("AllowUsernameLogin");
    }

    public static boolean allowResetPassword() {
        // Reset is offered only when a non-empty reset-password URL is configured.
        return !GetUrlPropertiesApp.getUrlResetPassword().isEmpty();
    }

    public static boolean isEnableMarketingCommunicationInPurchaseScreen() {
        return GetPropertiesApp.isOn("MarketingOptInOnSignUp");
    }

    public static boolean allowPlayVideoOnThumbnailDetailVideo() {
        return GetPropertiesApp.isOn("PlayVideoOnDetailThumbnail");
    }

    public static boolean isDisplayButtonsBellowImage() {
        return GetPropertiesApp.isOn("DetailButtonsBelowPlayer");
    }

    public static boolean allowSendCompletedVideoRequest() {
        // Has no switch of its own; it follows whether scheduling and tracking are supported.
        return GetPropertiesApp.supportsSchedulingAndTracking();
    }

    public static boolean isSetupMux() {
        return GetPropertiesApp.isOn("EnableMuxAnalytics");
    }

    public static boolean isShowScheduleIconInSideDetailVideoScreen() {
        return GetPropertiesApp.isOn("ShowScheduleIconOnDetailScreen");
    }

    public static boolean isOpenSupportOrFAQViaBrowser() {
        return GetPropertiesApp.isOn("OpenSupportInBrowser");
    }

    public static boolean allowFilterMatchAllTagsSelected() {
        return GetPropertiesApp.isOn("FilterMatchAllTags");
    }
}
