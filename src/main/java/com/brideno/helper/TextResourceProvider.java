/*
 * Supplies button labels, an alert text and purchase-screen titles and descriptions, preferring a
 * non-empty app property and falling back to a string resource. Every result, custom or default,
 * goes through getLocalizedString. The four purchase-screen getters share purchaseText, which
 * builds the property name from the screen number, the offer type and the part and picks the
 * matching default resource; that default does not depend on the screen number.
 */
package com.brideno.helper;

import android.text.TextUtils;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

/**
 * Texts that the app properties may replace, with localized defaults. The purchase-screen texts
 * come from properties named CustomPurchaseScreen{1|2}_{SubscriptionOnly|BuyToOwnOnly|
 * SubscriptionAndBuyToOwn}_{Title|Description}.
 */
public class TextResourceProvider {
    public static String getLabelSubscriptionButton() {
        return text("CustomSubscribeButtonText", R.string.core_label_subscription_button);
    }

    public static String getLabelBuyToOwnButton() {
        return text("CustomBuyToOwnButtonText", R.string.core_label_buy_to_own_button);
    }

    public static String getLabelBrowseButton() {
        return text("CustomBrowseButtonText", R.string.core_label_browse_button);
    }

    public static String getLabelLoginButton() {
        return text("CustomLoginButtonText", R.string.core_label_login_button);
    }

    public static String getCustomWatchedVideoAlertText() {
        return text("CustomWatchedVideoAlertText", R.string.core_watched_video_alert);
    }

    /**
     * " video" or " videos": appended right after a number, so it starts with a space.
     */
    public static String getLabelCollectionVideos(boolean plural) {
        // Needs LVATabUtilities.context to be set. The resource text is trimmed before
        // localization and one space is put in front, so callers can append the result straight to
        // a count.
        String label = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(
                plural ? R.string.core_label_collection_videos : R.string.core_label_collection_video).trim());
        return " " + label;
    }

    public static String getTitleCustomPurchaseScreen1(boolean isBuyToOwn, boolean isSubscription) {
        return purchaseText(1, "Title", isBuyToOwn, isSubscription);
    }

    public static String getDescriptionCustomPurchaseScreen1(boolean isBuyToOwn, boolean isSubscription) {
        return purchaseText(1, "Description", isBuyToOwn, isSubscription);
    }

    public static String getTitleCustomPurchaseScreen2(boolean isBuyToOwn, boolean isSubscription) {
        return purchaseText(2, "Title", isBuyToOwn, isSubscription);
    }

    public static String getDescriptionCustomPurchaseScreen2(boolean isBuyToOwn, boolean isSubscription) {
        return purchaseText(2, "Description", isBuyToOwn, isSubscription);
    }

    private static String purchaseText(int screen, String part, boolean isBuyToOwn, boolean isSubscription) {
        String variant;
        int defaultText;
        // Any part other than "Title" picks the description defaults.
        boolean title = part.equals("Title");
        // Both offers together are checked first, since either single-offer branch would otherwise
        // match.
        if (isBuyToOwn && isSubscription) {
            variant = "SubscriptionAndBuyToOwn";
            defaultText = title ? R.string.core_title_purchase_both : R.string.core_description_purchase_both;
        } else if (isBuyToOwn) {
            variant = "BuyToOwnOnly";
            defaultText = title ? R.string.core_title_purchase_buy_to_own : R.string.core_description_purchase_buy_to_own;
        } else {
            variant = "SubscriptionOnly";
            defaultText = title ? R.string.core_title_purchase_subscription : R.string.core_description_purchase_subscription;
        }
        // Example: screen 2, part "Title", buy-to-own only gives the property
        // CustomPurchaseScreen2_BuyToOwnOnly_Title, with core_title_purchase_buy_to_own as its
        // default.
        return text("CustomPurchaseScreen" + screen + "_" + variant + "_" + part, defaultText);
    }

    private static String text(String property, int defaultText) {
        String custom = LVATabUtilities.getAppProperty(property);
        // TextUtils.isEmpty treats null and "" alike, so an unset property uses the resource,
        // while a value made only of spaces counts as set.
        if (!TextUtils.isEmpty(custom)) {
            return LVATabUtilities.getLocalizedString(custom);
        }
        return LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(defaultText));
    }
}
