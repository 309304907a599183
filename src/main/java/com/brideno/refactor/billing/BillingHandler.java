/*
 * Runs in-app billing through one shared handler that owns a BillingClientLifecycle and receives
 * its setup, purchase and SKU-detail callbacks. When the connection started by startConnect
 * reports a successful setup, it queries SKU details for products and for subscriptions, refreshes
 * rental statuses, and passes owned in-app purchases to BillingUtilities. The two SKU-detail
 * responses are paired through skuDetailsList. After the second one arrives, details are attached
 * to the products in vidAppProducts, products without details are marked not ready for sale, and a
 * one-shot completion callback fires. Purchases started from launchPurchaseFlow come back through
 * onPurchasesUpdated, where completed ones are recorded and then consumed or acknowledged.
 */
package com.brideno.refactor.billing;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.Utilities;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.ShowDialogMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements four billing listener interfaces so that the lifecycle's callbacks all arrive on the
 * instance handed out by getInstance.
 */
public class BillingHandler implements BillingClientStateListener, PurchasesUpdatedListener,
        SkuDetailsResponseListener, PurchaseHistoryResponseListener {

    /**
     * Products keyed by SKU: SKU-detail and purchase lookups use getSku() as the key, and
     * launchPurchaseFlow falls back to matching getProductId(). The field starts as an empty map
     * and is replaced only when null, so the same map object is normally kept and refilled.
     */
    private Map<String, Product> vidAppProducts = new HashMap<>();
    /**
     * Holds the SKU-detail results while waiting for both responses. Null means no response has
     * arrived yet. Non-null, possibly empty, means one has, so the next response runs setup, which
     * sets this back to null.
     */
    private List<SkuDetails> skuDetailsList;
    /**
     * Called once after the next completed setup and then cleared, so set it before querying to be
     * notified.
     */
    private CompletedQuerySkuDetailCallback completedQuerySkuDetailCallback;

    /**
     * False from the moment either SKU-detail query starts until setupSkuDetailsForProduct
     * finishes.
     */
    private final AtomicBoolean didCompletedQuerySkuDetail = new AtomicBoolean(false);

    private final BillingClientLifecycle billingClientLifecycle;
    public void setCompletedQuerySkuDetailCallback(CompletedQuerySkuDetailCallback cb) {
        this.completedQuerySkuDetailCallback = cb;
    }

    private static BillingHandler INSTANCE;

    public boolean didCompletedQuerySkuDetail() {
        return didCompletedQuerySkuDetail.get();
    }

    /**
     * Creates the handler on the first call and returns the same one afterwards; because the
     * constructor is private, this is the way to obtain it.
     */
    public static BillingHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BillingHandler();
        }
        return INSTANCE;
    }

    /**
     * Returns the live map rather than a copy, so later setVidAppProducts and clearProducts
     * changes show through to earlier callers.
     */
    public Map<String, Product> getVidAppProducts() {
        return vidAppProducts == null ? Collections.emptyMap() : vidAppProducts;
    }

    public boolean hasProducts() {
        return vidAppProducts != null && vidAppProducts.size() > 0;
    }

    public void clearProducts() {
        if (vidAppProducts != null) {
            vidAppProducts.clear();
        }
    }

    /**
     * A null argument is ignored. Otherwise the existing map is emptied and refilled in place, so
     * earlier references see the new products; the argument map itself is adopted only if the
     * field is null.
     */
    public void setVidAppProducts(Map<String, Product> vidAppProductsArg) {
        if (vidAppProductsArg == null) {
            return;
        }

        if (vidAppProducts == null) {
            vidAppProducts = vidAppProductsArg;
        } else {
            vidAppProducts.clear();
            vidAppProducts.putAll(vidAppProductsArg);
        }
    }

    /**
     * Passes this handler as the state listener, so setup results and disconnects arrive in
     * onBillingSetupFinished and onBillingServiceDisconnected.
     */
    public void startConnect() {
        billingClientLifecycle.startConnection(this);
    }

    public void disconnect() {
        billingClientLifecycle.disConnection();
    }

    public void init(Activity activity) {
        billingClientLifecycle.init(activity, this, this);
    }

    private BillingHandler() {
        billingClientLifecycle = new BillingClientLifecycle();
    }


    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // Only a successful setup starts the queries. A failure leaves products without SKU
        // details and leaves didCompletedQuerySkuDetail as it was.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases here.
            queryProductSkuDetails(BillingUtilities.getProductSkus());
            // Both queries answer through onSkuDetailsResponse, which waits for two responses
            // before setting up products.
            queryPurchaseSkuDetails(BillingUtilities.getPurchaseSkus());

            // A failure refreshing rentals is only printed, so the in-app purchase query below
            // still runs.
            try {
                LVATabUtilities.updateRentalIAPStatusesFromVidappServer();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            queryPurchasesInApp();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Try to reconnect right away
        if (billingClientLifecycle != null) {
            // A successful reconnect calls onBillingSetupFinished again, which repeats all of the
            // setup queries.
            billingClientLifecycle.startConnection(this);
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf("BillingLifecycle", "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d("BillingLifecycle", "onPurchasesUpdated: $responseCode $debugMessage");
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    Log.e("BRIDENO", "Success!");
                    for (Purchase purchase : purchases) {

                        // Only PURCHASED entries are recorded and consumed or acknowledged;
                        // pending ones are skipped without being consumed.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            // Pending purchases are delivered again here once they complete
                            Log.i("BillingLifecycle", "onPurchasesUpdated: purchase not completed - " + purchase.getSku());
                            continue;
                        }

                        // Recorded before the asynchronous consume or acknowledge calls, so the
                        // record does not depend on their outcome.
                        Utilities.recordPurchasedProduct(purchase.getSku(), purchase);
                        Product product = getVidAppProducts().get(purchase.getSku());
                        // An unknown SKU defaults to the subscription type, so it is acknowledged
                        // rather than consumed. Only products whose skuType is INAPP are consumed,
                        // which lets them be bought again.
                        String skuType = product != null ? product.getSkuType() : BillingClient.SkuType.SUBS;
                        if (skuType.equals(BillingClient.SkuType.INAPP)) {
                            ConsumeResponseListener listener = new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                                    billingResult.getResponseCode();
                                }
                            };
                            billingClientLifecycle.consumeAsync(purchase, listener);
                        } else {
                            // if item is purchased and not acknowledged
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                        billingResult.getResponseCode();
                                    }
                                };
                                billingClientLifecycle.acknowledgePurchase(purchase, listener);
                            }
                        }

                        Log.e("BRIDENO", "purchaseFinishedListener - " + purchase.getSku());
                    }
                    // Runs after the loop even when every purchase was skipped as pending. The
                    // return keeps a successful update out of the failure logging below.
                    Utilities.returnToAppAfterPurchaseComplete();
                    return;
                } else {
                    Log.d("BillingLifecycle", "onPurchasesUpdated: null purchase list");
                    Log.i("BillingLifecycle", "onPurchasesUpdated: User canceled the purchase");
                }
                // An OK result with a null list breaks here and ends in the failure logging below,
                // like the error codes.
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // Handle an error caused by a user cancelling the purchase flow.
                Log.i("BillingLifecycle", "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("BillingLifecycle", "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("BillingLifecycle", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
        }
        // Reached by every case except OK with a purchase list, including USER_CANCELED and
        // ITEM_ALREADY_OWNED.
        Log.e("BRIDENO", "Purchase failed (" + responseCode + ") with message - " + debugMessage);
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                Log.d("BillingLifecycle", "onPurchasesUpdated: " + purchase.getOriginalJson());
            }
        }
    }


    public void queryPurchaseSkuDetails() {
        queryPurchaseSkuDetails(BillingUtilities.getPurchaseSkus());
    }

    /**
     * query async by skuList
     *
     * @param skuList list
     */
    public void queryPurchaseSkuDetails(List<String> skuList) {
        // Clearing the flag first means callers polling didCompletedQuerySkuDetail wait for the
        // new results rather than accept the previous ones.
        didCompletedQuerySkuDetail.set(false);
        billingClientLifecycle.queryPurchaseSkuDetails(skuList, this);
    }

    public void queryProductSkuDetails(List<String> skuList) {
        didCompletedQuerySkuDetail.set(false);
        billingClientLifecycle.queryProductSkuDetails(skuList, this);
    }

    /**
     * Attaches each returned SkuDetails to the product stored under its SKU and ignores details
     * for SKUs not in the map. For example, with products under "a" and "b" and details only for
     * "a", "a" gets its details and "b" is marked not ready for sale. Products that already had
     * details keep them.
     */
    private void setupSkuDetailsForProduct(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            for (SkuDetails skuDetails : skuDetailsList) {
                Log.d("BillingLifecycle", "setupSkuDetailsForProduct: " + skuDetails.getOriginalJson());
                Product product = vidAppProducts.get(skuDetails.getSku());
                if (product != null) {
                    product.setSkuDetails(skuDetails);
                }
            }
        }

        for (Product product : vidAppProducts.values()) {
            if (product.getSkuDetails() == null) {
                product.setReadyForSale("no");
            }
        }

        // This is the same list object that was passed in, so it is cleared only after the loop.
        // Resetting it to null starts the pairing over for the next pair of queries.
        if (this.skuDetailsList != null) {
            this.skuDetailsList.clear();
            this.skuDetailsList = null;
        }
        didCompletedQuerySkuDetail.set(true);
        // The callback is dropped after one call, so it must be set again for each later query.
        if (completedQuerySkuDetailCallback != null) {
            completedQuerySkuDetailCallback.onCompletedQuerySkuDetail();
            completedQuerySkuDetailCallback = null;
        }
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuList) {
        if (billingResult == null) {
            Log.wtf("BillingLifecycle", "onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i("BillingLifecycle", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                // An OK without a list still counts as a response, through the code after the
                // switch.
                if (skuList == null) {
                    Log.e("BillingLifecycle", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    break;
                } else {
                    // Product and subscription queries both answer here; set up once both are in
                    if (skuDetailsList == null) {
                        // Example: products answer first with 3 details, which are kept here.
                        // Subscriptions then answer with 2, which are appended to make 5, and
                        // setup runs.
                        skuDetailsList = skuList;
                    } else {
                        skuDetailsList.addAll(skuList);
                        setupSkuDetailsForProduct(skuDetailsList);
                    }
                    // Returning here skips the pairing code below, which would otherwise count
                    // this response twice.
                    return;
                }
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e("BillingLifecycle", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("BillingLifecycle", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These response codes are not expected.
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            default:
                Log.wtf("BillingLifecycle", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
        // Failed or empty responses still count. The first one marks the slot with an empty list,
        // and the second runs setup with whatever the other query returned, so setup also happens
        // when both queries fail and then marks every product without details as not ready.
        if (skuDetailsList == null) {
            skuDetailsList = new ArrayList<>();
        } else {
            setupSkuDetailsForProduct(skuDetailsList);
        }
    }

    private void queryPurchasesHistoryAsync() {
        billingClientLifecycle.queryPurchaseHistoryAsyncForProduct(this);
        billingClientLifecycle.queryPurchaseHistoryAsyncForSubscription(this);
    }

    @Override
    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
    }

    /**
     * Reads owned in-app purchases from the lifecycle and hands them to BillingUtilities before
     * returning them; onBillingSetupFinished ignores the return value.
     */
    private List<Purchase> queryPurchasesInApp() {
        List<Purchase> purchases = billingClientLifecycle.queryPurchaseInApp();
        BillingUtilities.onQueryInventoryFinished(purchases);
        return purchases;
    }

    /**
     * when the user taps on Purchase
     */
    public void launchPurchaseFlow(String productId) {
        Log.e("BRIDENO", "launchPurchaseFlow - " + productId);

        // Looks up the product by map key first. If that fails, it scans for a product whose
        // getProductId equals the argument and launches the first match; when neither finds one,
        // nothing happens. For example, a product stored under SKU key "s1" with product id "p1"
        // is found by the scan for "p1".
        Product product = vidAppProducts.get(productId);
        if (product == null) {
            for (Product p : vidAppProducts.values()) {
                if (p.getProductId().equals(productId)) {
                    product = p;
                    launchPurchaseFlowProduct(product);
                    return;
                }
            }
        } else {
            launchPurchaseFlowProduct(product);
        }


    }

    private void launchPurchaseFlowProduct(Product product) {
        // A subscription is bought with its own SkuDetails and is silently skipped when its
        // details never arrived.
        if (product.getProductType().equals("subscription")) {
            // Request a purchase through GoogleBillingService.
            if (product.getSkuDetails() != null) {
                BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(product.getSkuDetails());
                billingClientLifecycle.launchBillingFlow(LVATabUtilities.mainActivity, flowParams.build());
            } else {
                return;
            }
        } else {
            boolean isShowDialogIfNoInApp = false;
            // Any other product type ignores the passed product and buys the one named by
            // LVATabUtilities.productBeingPurchased, looked up by key.
            Product originalPurchaseProduct = vidAppProducts.get(LVATabUtilities.productBeingPurchased);
            if (originalPurchaseProduct != null) {
                isShowDialogIfNoInApp = originalPurchaseProduct.getProductType().equals("email-capture");
            }
            // Nothing is launched when that product is email-capture, unknown, or has no
            // SkuDetails.
            if (!isShowDialogIfNoInApp) {
                if (originalPurchaseProduct == null || originalPurchaseProduct.getSkuDetails() == null) {
                    return;
                } else {
                    BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(originalPurchaseProduct.getSkuDetails());
                    billingClientLifecycle.launchBillingFlow(LVATabUtilities.mainActivity, flowParams.build());
                }
            }

        }
    }


    /**
     * when the user taps on Manage/View Purchases
     */
    public void manageMySubscription() {
        // If any owned purchase matches a known product, only show the subscription alert
        List<Purchase> inventoryPurchases = billingClientLifecycle.queryPurchaseInApp();
        // Set by the first owned in-app purchase whose SKU is a key in vidAppProducts, which also
        // stops the scan.
        boolean showNoCancel = false;
        if (inventoryPurchases != null && !inventoryPurchases.isEmpty()) {
            for (Purchase purchase : inventoryPurchases) {
                Product p = vidAppProducts.get(purchase.getSku());
                if (p != null) {
                    showNoCancel = true;
                    break;
                }
            }
        }
        // Without such a purchase, the two named data sources open the Play subscription screen.
        // Other sources get the alert only when the app offers subscription purchases, and
        // otherwise nothing is shown.
        if (showNoCancel) {
            ShowDialogMessage.showAlertSubscription();
        } else {
            //take the user to google play Subscription for Uscreen and VidApp sources
            if (LVATabUtilities.getDataSource().equals("Uscreen") || LVATabUtilities.getDataSource().equals("VidApp"))
                LVATabUtilities.openMySubscriptionsInGooglePlay();
            else if (Utilities.appOffersSubscriptionPurchases())
                ShowDialogMessage.showAlertSubscription();
        }
    }

    /**
     * Null until a value is set while the marketing-communication feature is enabled.
     */
    private Boolean opt_in;

    public void setOpt_in(Boolean opt_in) {
        // When the feature is off, the value is dropped and getOpt_in keeps returning the previous
        // one.
        if (ConditionUsingFeature.isEnableMarketingCommunicationInPurchaseScreen()) {
            this.opt_in = opt_in;
        }
    }

    public Boolean getOpt_in() {
        return opt_in;
    }
}
