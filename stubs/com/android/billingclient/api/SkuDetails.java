// Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api.SkuDetails), which no
// registry serves in a version that still has Purchase.getSku(). Only the members the app uses.
// Its JSON is one entry of the stand-in's store catalogue (store_catalogue.json beside this file).
package com.android.billingclient.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SkuDetails {
    private final String originalJson;
    private final JsonObject parsedJson;

    SkuDetails(String jsonSkuDetails) {
        this.originalJson = jsonSkuDetails;
        this.parsedJson = JsonParser.parseString(jsonSkuDetails).getAsJsonObject();
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * Throws without productId; the library returns an empty string.
     */
    public String getSku() {
        return parsedJson.get("productId").getAsString();
    }

    /** BillingClient.SkuType.INAPP or SUBS. */
    String getType() {
        return parsedJson.get("type").getAsString();
    }
}
