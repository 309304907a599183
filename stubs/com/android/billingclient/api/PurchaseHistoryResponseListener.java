// Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api.PurchaseHistoryResponseListener),
// which no registry serves in a version that still has Purchase.getSku().
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
