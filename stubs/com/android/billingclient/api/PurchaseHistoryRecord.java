// Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api.PurchaseHistoryRecord),
// which no registry serves in a version that still has Purchase.getSku(). The app only uses the type.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    PurchaseHistoryRecord() {
    }
}
