// Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api.PurchasesUpdatedListener),
// which no registry serves in a version that still has Purchase.getSku().
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
