/*
 * Wraps one Google Play BillingClient. init builds it with the purchase-update listener, and
 * startConnection and disConnection open and close its link to Google Play. The other methods turn
 * each call into the client's params with the matching SKU type, either querying owned items and
 * prices or completing purchases by consuming or acknowledging them.
 */
package com.brideno.refactor.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the Google Play BillingClient for BillingHandler. init must run before any other call.
 */
public class BillingClientLifecycle {

    private BillingClient billingClient;

    public void init(Activity activity, PurchasesUpdatedListener purchasesUpdatedListener,
                     BillingClientStateListener billingClientStateListener) {
        // The Play Billing Library will not build a client unless pending purchases are enabled;
        // the listener receives the results of launchBillingFlow.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Connecting is asynchronous; the listener is told when setup finishes or when the connection
     * is lost.
     */
    public void startConnection(BillingClientStateListener listener) {
        billingClient.startConnection(listener);
    }

    /**
     * After endConnection this client cannot be reused, so a new init is needed to connect again.
     */
    public void disConnection() {
        billingClient.endConnection();
    }

    /**
     * One-time products (BillingClient.SkuType.INAPP).
     */
    public void queryProductSkuDetails(List<String> skus, SkuDetailsResponseListener listener) {
        querySkuDetails(skus, BillingClient.SkuType.INAPP, listener);
    }

    /**
     * Subscriptions (BillingClient.SkuType.SUBS).
     */
    public void queryPurchaseSkuDetails(List<String> skus, SkuDetailsResponseListener listener) {
        querySkuDetails(skus, BillingClient.SkuType.SUBS, listener);
    }

    private void querySkuDetails(List<String> skus, String skuType, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(skuType)
                .build();
        // Details and prices arrive later on the listener, for the single SKU type given.
        billingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * Every purchase the user owns, one-time products and subscriptions together; empty while
     * billing is not connected.
     */
    public List<Purchase> queryPurchaseInApp() {
        List<Purchase> purchases = new ArrayList<>();
        // One-time products come first in the result, then subscriptions; a null list for either
        // type is skipped.
        for (String skuType : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            // queryPurchases answers at once from the Play Store's cached data, without a network
            // call.
            List<Purchase> owned = billingClient.queryPurchases(skuType).getPurchasesList();
            if (owned != null) {
                purchases.addAll(owned);
            }
        }
        return purchases;
    }

    /**
     * Both history queries run asynchronously and also cover purchases that are no longer owned,
     * such as consumed ones.
     */
    public void queryPurchaseHistoryAsyncForProduct(PurchaseHistoryResponseListener listener) {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, listener);
    }

    public void queryPurchaseHistoryAsyncForSubscription(PurchaseHistoryResponseListener listener) {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, listener);
    }

    /**
     * Consuming a one-time purchase lets the user buy the same product again.
     */
    public void consumeAsync(Purchase purchase, ConsumeResponseListener listener) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(params, listener);
    }

    /**
     * Acknowledging marks the purchase as granted while the user keeps it, as with subscriptions.
     */
    public void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(params, listener);
    }

    /**
     * The purchase result comes back through the PurchasesUpdatedListener given to init, not
     * through this call.
     */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        billingClient.launchBillingFlow(activity, params);
    }
}
