package com.brideno.core;

import com.brideno.refactor.billing.BillingHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The item a paywall is about. The id "-1111" stands for "any subscription".
 */
public class ItemToPurchase {
    private final String itemType;
    private final String itemId;

    public ItemToPurchase(String itemType, String itemId) {
        this.itemType = itemType;
        this.itemId = itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemId() {
        return itemId;
    }

    public boolean parentProductAvailableForPurchase() {
        // False when nothing on sale unlocks this item.
        return parentProducts().length > 0;
    }

    /**
     * The products on sale that unlock this item (for "-1111": the subscriptions and e-mail
     * capture products; with the Pivotshare data source: every product, as in
     * Utilities.itemBundleOptions), subscriptions first.
     */
    public Product[] parentProducts() {
        List<Product> subscriptions = new ArrayList<>();
        List<Product> others = new ArrayList<>();
        for (Product product : BillingHandler.getInstance().getVidAppProducts().values()) {
            if (!product.isAvailableForSale()) {
                continue;
            }
            // matches needs the whole type to match, so "subscription-monthly" does not count for
            // "-1111".
            boolean unlocks = LVATabUtilities.getDataSource().equals("Pivotshare") || ("-1111".equals(itemId)
                    ? product.getProductType().matches("email-capture|subscription")
                    : product.includesItem(itemType, itemId));
            if (unlocks) {
                if (product.getProductType().equals("subscription")) {
                    subscriptions.add(product);
                } else {
                    others.add(product);
                }
            }
        }
        // Subscriptions come first, then the other products, each group in the order the product
        // map gives them.
        subscriptions.addAll(others);
        return subscriptions.toArray(new Product[0]);
    }
}
