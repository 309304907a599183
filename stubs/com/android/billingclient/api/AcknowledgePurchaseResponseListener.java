// Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api.AcknowledgePurchaseResponseListener),
// which no registry serves in a version that still has Purchase.getSku().
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
