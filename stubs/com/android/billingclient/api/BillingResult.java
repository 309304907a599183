// Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api.BillingResult), which no
// registry serves in a version that still has Purchase.getSku(). Only the members the app uses.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
