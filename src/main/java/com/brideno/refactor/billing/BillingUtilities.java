package com.brideno.refactor.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.brideno.core.Product;
import com.brideno.core.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers matching BillingHandler's products with Play SKU types and owned purchases.
 */
public class BillingUtilities {

    /**
     * SKUs of the one-time products (BillingClient.SkuType.INAPP) among BillingHandler's products.
     */
    public static List<String> getProductSkus() {
        return getSkus(BillingClient.SkuType.INAPP);
    }

    /**
     * SKUs of the subscriptions (BillingClient.SkuType.SUBS) among BillingHandler's products.
     */
    public static List<String> getPurchaseSkus() {
        return getSkus(BillingClient.SkuType.SUBS);
    }

    private static List<String> getSkus(String skuType) {
        List<String> skus = new ArrayList<>();
        // Order follows the products map's iteration; products of another SKU type are skipped.
        for (Product product : BillingHandler.getInstance().getVidAppProducts().values()) {
            if (skuType.equals(product.getSkuType())) {
                skus.add(product.getSku());
            }
        }
        return skus;
    }

    /**
     * Applies the purchases owned in Google Play found at start-up: a completed purchase of a
     * known product that is not yet marked as bought in Google Play is recorded, then the
     * purchased values are combined and the content refreshed.
     */
    public static void onQueryInventoryFinished(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Pending and unspecified purchases are skipped until they complete.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            Product product = BillingHandler.getInstance().getVidAppProducts().get(purchase.getSku());
            // Unknown SKUs, and products already marked as bought in Google Play, are not recorded
            // again.
            if (product != null && !product.getPurchasedGooglePlay()) {
                Utilities.recordPurchasedProduct(purchase.getSku(), purchase);
            }
        }
        // Runs even when nothing was recorded or the list is empty.
        Utilities.updatePurchasedValuesAndRefresh();
    }
}
