// Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api.Purchase), which no
// registry serves in a version that still has getSku() (4.0 replaced it with getSkus()). Only the
// members the app uses. Purchases are made only by the stand-in BillingClient, and only for what a
// test set with BillingClient.setTestPurchases.
package com.android.billingclient.api;

import com.google.gson.JsonObject;

import java.util.List;

public class Purchase {
    private final String sku;
    private final String orderId;
    private final String purchaseToken;
    private boolean acknowledged;

    Purchase(String sku, String orderId, String purchaseToken) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The stand-in makes completed purchases only (no pending ones). */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void setAcknowledged() {
        acknowledged = true;
    }

    /**
     * Built from these fields here; the library returns the JSON the store sent.
     */
    public String getOriginalJson() {
        JsonObject json = new JsonObject();
        json.addProperty("orderId", orderId);
        json.addProperty("productId", sku);
        json.addProperty("purchaseToken", purchaseToken);
        json.addProperty("purchaseState", 0);
        json.addProperty("acknowledged", acknowledged);
        return json.toString();
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
