// Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api.BillingClient), which no
// registry serves in a version that still has Purchase.getSku(). Only the members the app uses.
//
// It answers from its own small store catalogue, store_catalogue.json beside this file (read from the
// classpath, else from stubs/ under the working directory): one SkuDetails JSON per SKU with
// productId, type ("inapp"/"subs"), title and price. It answers UNPAID: a purchase flow ends with
// USER_CANCELED and no purchase, and owned purchases and purchase history are empty, unless a test
// calls setTestPurchases. Callbacks are posted to the main looper, as the real library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    private static final String CATALOGUE = "store_catalogue.json";
    private static final String CATALOGUE_IN_STUBS = "stubs/com/android/billingclient/api/" + CATALOGUE;

    private static List<SkuDetails> catalogue;

    /** Purchases set by a test, by SKU; empty unless setTestPurchases was called. */
    private static final Map<String, Purchase> testPurchases = new LinkedHashMap<>();

    /**
     * TEST ONLY. Replaces the purchases the stand-in holds with one completed purchase for each SKU
     * given (each must be in the store catalogue); with no SKU it is unpaid again. A purchase set
     * here counts as owned (queryPurchases, purchase history), and a purchase flow for its SKU ends
     * with it. Nothing else creates a purchase.
     */
    public static void setTestPurchases(String... skus) {
        testPurchases.clear();
        for (String sku : skus) {
            if (findInCatalogue(sku) == null) {
                throw new IllegalArgumentException("Not in the billing stand-in's store catalogue: " + sku);
            }
            testPurchases.put(sku, new Purchase(sku, "TEST-ORDER-" + sku, "test-token-" + sku));
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here, while the real builder keeps it to bind to the Play Store
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without any checks. The real 3.x builder throws if no listener was set or
         * enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        // Always connects and reports OK on a later main-looper turn, while the real client binds
        // to a service and can report failure or disconnect later.
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!connected) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = findInCatalogue(sku);
            if (details != null && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(null);
        }
        return new Purchase.PurchasesResult(ownedPurchases(skuType));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        if (!connected) {
            mainHandler.post(() -> listener.onPurchaseHistoryResponse(disconnected(), null));
            return;
        }
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (int i = 0; i < ownedPurchases(skuType).size(); i++) {
            records.add(new PurchaseHistoryRecord());
        }
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records));
    }

    /**
     * No purchase screen is shown and the activity is unused. The outcome arrives only through the
     * purchases listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return disconnected();
        }
        final Purchase purchase = testPurchases.get(params.getSkuDetails().getSku());
        if (purchase != null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        } else {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "Billing stand-in: the purchase flow ends without a purchase"), null));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final Purchase purchase = connected ? findByToken(params.getPurchaseToken()) : null;
        if (purchase != null) {
            // Consuming removes the test purchase, so a later flow for that SKU ends USER_CANCELED
            // instead of buying the item again as the real store allows.
            testPurchases.remove(purchase.getSku());
        }
        mainHandler.post(() -> listener.onConsumeResponse(ownedResult(purchase), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final Purchase purchase = connected ? findByToken(params.getPurchaseToken()) : null;
        if (purchase != null) {
            purchase.setAcknowledged();
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(ownedResult(purchase)));
    }

    private BillingResult ownedResult(Purchase purchase) {
        if (!connected) {
            return disconnected();
        }
        return purchase != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Billing stand-in: no such purchase");
    }

    private static List<Purchase> ownedPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : testPurchases.values()) {
            if (findInCatalogue(purchase.getSku()).getType().equals(skuType)) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    private static Purchase findByToken(String purchaseToken) {
        for (Purchase purchase : testPurchases.values()) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing stand-in: not connected");
    }

    private static SkuDetails findInCatalogue(String sku) {
        for (SkuDetails details : catalogue()) {
            if (details.getSku().equals(sku)) {
                return details;
            }
        }
        return null;
    }

    private static synchronized List<SkuDetails> catalogue() {
        if (catalogue == null) {
            List<SkuDetails> entries = new ArrayList<>();
            try (Reader reader = openCatalogue()) {
                for (JsonElement entry : JsonParser.parseReader(reader).getAsJsonArray()) {
                    entries.add(new SkuDetails(entry.toString()));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Billing stand-in: cannot read " + CATALOGUE, e);
            }
            catalogue = entries;
        }
        return catalogue;
    }

    private static Reader openCatalogue() throws IOException {
        InputStream in = BillingClient.class.getResourceAsStream(CATALOGUE);
        if (in == null) {
            in = new FileInputStream(CATALOGUE_IN_STUBS);
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }
}
