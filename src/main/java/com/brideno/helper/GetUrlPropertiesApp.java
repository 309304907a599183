/*
 * Returns the raw link properties unchanged, with no trimming, checking or localization, so
 * callers must cope with an empty value themselves.
 */
package com.brideno.helper;

import com.brideno.core.LVATabUtilities;

/**
 * Links configured in the app properties; "" when not set.
 */
public class GetUrlPropertiesApp {
    public static String getUrlResetPassword() {
        return LVATabUtilities.getAppProperty("ResetPasswordURL");
    }

    public static String getTermsAndConditionsLink() {
        return LVATabUtilities.getAppProperty("TermsAndConditionsURL");
    }

    public static String getPrivacyPolicy() {
        return LVATabUtilities.getAppProperty("PrivacyPolicyURL");
    }

    public static String getContactUs() {
        return LVATabUtilities.getAppProperty("ContactUsURL");
    }

    public static String getUrlSupport() {
        return LVATabUtilities.getAppProperty("SupportURL");
    }
}
