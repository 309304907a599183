package com.brideno.core;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.brideno.utilities.ObjectPool;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One product on sale: the back-end product record, joined with its Google Play SKU details once
 * billing has answered. Filled from the app data file.
 */
public class Product {
    private String productId;
    private String sku;
    private String skuType;
    /** "subscription", "purchase" or "email-capture". */
    private String productType;
    private String dataSource;
    private String sourceProductId;
    private String displayName;
    private String finalDisplayName;
    private String subscriptionGroup;
    /** "1m", "3m", "6m" or "1y". */
    private String subscriptionDuration;
    /** "1w", "2w", "1m" or "0". */
    private String subscriptionTrial;
    private String priceTier;
    private String priceUSD;
    /** "yes", "no", "never" or "". */
    private String readyForSale;
    /** Buying the product unlocks everything. */
    private boolean allItems;
    private List<String> videoIds;
    private List<String> collectionIds;

    // Purchase state comes from billing and the back-end only, never from the data file.
    private transient boolean purchased;
    private transient boolean purchasedGooglePlay;
    private transient boolean purchasedExternal;
    private transient SkuDetails skuDetails;
    private transient Purchase googlePlayPurchase;

    public String getProductId() {
        return ObjectPool.valueString(productId);
    }

    /**
     * The Play SKU; the product id (with the price tier for subscriptions) when none was given.
     */
    public String getSku() {
        // An explicit sku is used as given. Otherwise, productId "Gold" with price tier "3" as a
        // subscription gives "gold_3".
        return TextUtils.isEmpty(sku) ? getProductIdWithPriceTierAppendedForSubscriptions().toLowerCase() : sku;
    }

    public String getSkuType() {
        if (!TextUtils.isEmpty(skuType)) {
            return skuType;
        }
        // An explicit skuType wins. Otherwise only "subscription" maps to SUBS; "purchase",
        // "email-capture" and anything else map to INAPP.
        return getProductType().equals("subscription") ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
    }

    public String getProductIdWithPriceTierAppendedForSubscriptions() {
        // The tier is appended only for subscriptions that have one. The case is kept here: "Gold"
        // and "3" give "Gold_3".
        if (getProductType().equals("subscription") && !TextUtils.isEmpty(priceTier)) {
            return getProductId() + "_" + priceTier;
        }
        return getProductId();
    }

    public String getProductType() {
        return ObjectPool.valueString(productType);
    }

    public String getDataSource() {
        return ObjectPool.valueString(dataSource);
    }

    public String getSourceProductId() {
        return ObjectPool.valueString(sourceProductId);
    }

    public String getDisplayName() {
        return ObjectPool.valueString(displayName);
    }

    public String getFinalDisplayName() {
        return ObjectPool.valueString(finalDisplayName);
    }

    public String getSubscriptionGroup() {
        return ObjectPool.valueString(subscriptionGroup);
    }

    public String getSubscriptionDuration() {
        return ObjectPool.valueString(subscriptionDuration);
    }

    public String getSubscriptionTrial() {
        // A missing trial reads as "0", meaning no trial.
        return TextUtils.isEmpty(subscriptionTrial) ? "0" : subscriptionTrial;
    }

    /**
     * Text of the free trial, e.g. "1 week free trial"; "" without a trial.
     */
    public String getTrialDisplay() {
        // "0" and any unlisted code give "".
        switch (getSubscriptionTrial()) {
            case "1w":
                return "1 week free trial";
            case "2w":
                return "2 weeks free trial";
            case "1m":
                return "1 month free trial";
            default:
                return "";
        }
    }

    /**
     * True when the Play SKU offers a free trial, or, before billing answered, when the product
     * record names one.
     */
    public boolean hasTrialPeriod() {
        // Once the SKU details are set, Play's answer wins over the product record.
        if (skuDetails != null) {
            return !TextUtils.isEmpty(skuDetailsValue("freeTrialPeriod"));
        }
        return !getSubscriptionTrial().equals("0");
    }

    public String getPriceUSD() {
        return ObjectPool.valueString(priceUSD);
    }

    /**
     * The display price from Google Play; "" until the SKU details arrived.
     */
    public String getPrice() {
        return skuDetailsValue("price");
    }

    public String getReadyForSale() {
        return ObjectPool.valueString(readyForSale);
    }

    public void setReadyForSale(String readyForSale) {
        this.readyForSale = readyForSale;
    }

    public boolean isAvailableForSale() {
        // Only an exact "yes" counts. "no", "never" and "" are not for sale.
        return getReadyForSale().equals("yes");
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public Purchase getGooglePlayPurchase() {
        return googlePlayPurchase;
    }

    public void setGooglePlayPurchase(Purchase googlePlayPurchase) {
        this.googlePlayPurchase = googlePlayPurchase;
    }

    public boolean getPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean getPurchasedGooglePlay() {
        return purchasedGooglePlay;
    }

    public void setPurchasedGooglePlay(boolean purchasedGooglePlay) {
        this.purchasedGooglePlay = purchasedGooglePlay;
    }

    public boolean getPurchasedExternal() {
        return purchasedExternal;
    }

    public void setPurchasedExternal(boolean purchasedExternal) {
        this.purchasedExternal = purchasedExternal;
    }

    /**
     * Tells whether buying this product unlocks the item: a product for everything, a video named
     * by the product or naming the product, a listed collection, or anything inside a listed
     * collection.
     */
    public boolean includesItem(String itemType, String itemId) {
        // An empty id never matches, even for a product that unlocks everything.
        if (TextUtils.isEmpty(itemId)) {
            return false;
        }
        if (allItems) {
            return true;
        }
        if ("video".equals(itemType)) {
            if (videoIds != null && videoIds.contains(itemId)) {
                return true;
            }
            // Depends on vidAppVideos being loaded. A video not in the map can still match through
            // its collections below.
            Video video = LVATabUtilities.vidAppVideos.get(itemId);
            // The empty check stops a product without an id from matching videos without one.
            if (video != null && !getProductId().isEmpty() && getProductId().equals(video.getProductId())) {
                return true;
            }
        } else if (collectionIds != null && collectionIds.contains(itemId)) {
            return true;
        }
        // For any item type, membership in a listed collection also unlocks the item.
        if (collectionIds != null) {
            for (String collectionId : collectionIds) {
                Tab collection = LVATabUtilities.vidAppTabs.get(collectionId);
                if (collection != null && collection.containsChildId(itemId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String skuDetailsValue(String key) {
        // Gives "" when the details are missing or unreadable, so price and trial checks get ""
        // rather than an exception.
        if (skuDetails == null || TextUtils.isEmpty(skuDetails.getOriginalJson())) {
            return "";
        }
        try {
            return new JSONObject(skuDetails.getOriginalJson()).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }
}
