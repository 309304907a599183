package com.brideno.refactor.usecase.request;

import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.BillingClient;
import com.brideno.AppTestCase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.Utilities;
import com.brideno.helper.SharedPreferences;
import com.brideno.refactor.billing.BillingHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SavePurchaseUseCaseTest extends AppTestCase {

    @After
    public void unpaid() {
        BillingClient.setTestPurchases();
    }

    @Test
    public void purchasesAreSavedForANewCustomerAndReadBack() {
        Utilities.saveCustomerEmail("buyer@brideno.test");
        SharedPreferences.storePassword(LVATabUtilities.context, "buyer-secret");
        SharedPreferences.saveUserName(LVATabUtilities.context, "New Buyer");
        BillingClient.setTestPurchases("subscription_monthly");
        BillingHandler.getInstance().launchPurchaseFlow("subscription_monthly");
        // The external customer ID appears once the first purchase has been saved, and only then
        // is the access token checked.
        waitFor(() -> !Utilities.getExternalCustomerID().isEmpty());
        assertFalse(SharedPreferences.getAccessToken().isEmpty());

        // A second purchase goes to the customer just created.
        BillingClient.setTestPurchases("subscription_monthly", "buy_to_own_all");
        LVATabUtilities.productBeingPurchased = "buy_to_own_all";
        BillingHandler.getInstance().launchPurchaseFlow("buy_to_own_all");

        Map<String, Product> products = BillingHandler.getInstance().getVidAppProducts();
        // Each poll asks the server for purchase statuses again and lets queued work run before
        // reading the flags. The test passes only when both SKUs read as purchased externally.
        waitFor(() -> {
            LVATabUtilities.updateRentalIAPStatusesFromVidappServer();
            pause();
            return products.get("subscription_monthly").getPurchasedExternal()
                    && products.get("buy_to_own_all").getPurchasedExternal();
        });
    }

    /**
     * Runs idle(), sleeps 50 ms so background replies can arrive, then runs idle() again to
     * deliver them. An interrupt fails the test instead of being swallowed.
     */
    private static void pause() {
        idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }
}
