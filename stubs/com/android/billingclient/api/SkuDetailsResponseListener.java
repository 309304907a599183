// Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api.SkuDetailsResponseListener),
// which no registry serves in a version that still has Purchase.getSku().
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
