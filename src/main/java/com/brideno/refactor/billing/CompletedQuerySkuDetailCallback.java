package com.brideno.refactor.billing;

/**
 * Told once by BillingHandler when the SKU details (prices) have arrived.
 */
public interface CompletedQuerySkuDetailCallback {
    /**
     * Carries no data; it only signals that the details have arrived.
     */
    void onCompletedQuerySkuDetail();
}
