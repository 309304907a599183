/*
 * Robolectric tests of BillingHandler, with BillingClient.setTestPurchases setting what Play
 * reports as owned and the After method clearing it. One test buys a subscription that unlocks
 * content, is recorded in preferences, is acknowledged in Play and is saved to the customer, then
 * buys a buy-to-own product that is consumed. Others check that start-up unlocks only owned
 * products and that managing a subscription shows an alert or opens Play.
 */
package com.brideno.refactor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.brideno.AppTestCase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.helper.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingHandlerTest extends AppTestCase {

    @After
    public void unpaid() {
        // Clearing the owned products lets the next test start unpaid.
        BillingClient.setTestPurchases();
    }

    private void buy(String sku) {
        // The sku is stored in productBeingPurchased as well as passed to the flow, and idle then
        // runs pending main-looper work.
        LVATabUtilities.productBeingPurchased = sku;
        BillingHandler.getInstance().launchPurchaseFlow(sku);
        idle();
    }

    private static Product product(String sku) {
        return BillingHandler.getInstance().getVidAppProducts().get(sku);
    }

    /** What Google Play itself holds for the user, asked through a client of its own. */
    private List<Purchase> ownedInPlay(String skuType) {
        // A separate client with an empty listener queries Play directly, so the check does not
        // depend on BillingHandler's own records.
        BillingClient play = BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build();
        play.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        return play.queryPurchases(skuType).getPurchasesList();
    }

    @Test
    public void purchasesAreRecordedSavedToTheCustomerSettledAndUnlock() throws Exception {
        Utilities.saveExternalCustomerID("1001");
        Utilities.saveCustomerEmail("member@brideno.test");
        SharedPreferences.storePassword(activity, "secret-1001");
        // Both products are set as owned, but only the one bought so far must count as purchased.
        BillingClient.setTestPurchases("subscription_monthly", "buy_to_own_all");

        buy("subscription_monthly");
        assertTrue(Utilities.isItemPurchased("video", "101"));
        assertFalse(product("buy_to_own_all").getPurchased());
        // The bought sku is written under PurchasesAlreadyMade in the app's private preferences.
        String recorded = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString("PurchasesAlreadyMade", "");
        assertEquals("subscription_monthly", recorded);
        assertTrue("subscription acknowledged", ownedInPlay(BillingClient.SkuType.SUBS).get(0).isAcknowledged());
        // PUT customers/1001/products answers the customer's access token.
        for (int i = 0; i < 500 && !"token-1001".equals(SharedPreferences.getAccessToken()); i++) {
            // The token arrives from the back-end asynchronously, so the loop polls for up to 500
            // rounds of 20 ms, about 10 s.
            idle();
            Thread.sleep(20);
        }
        assertEquals("token-1001", SharedPreferences.getAccessToken());

        buy("buy_to_own_all");
        assertTrue(product("buy_to_own_all").getPurchased());
        // The buy-to-own purchase is consumed, so Play lists no in-app purchase afterwards.
        assertTrue("buy-to-own consumed", ownedInPlay(BillingClient.SkuType.INAPP).isEmpty());
    }

    @Test
    public void startUpUnlocksOnlyWhatPlaySaysIsOwned() {
        assertFalse("unpaid", Utilities.isItemPurchased("video", "101"));
        BillingClient.setTestPurchases("subscription_monthly");
        // startConnect reads owned purchases from Play, unlocking the subscription's content but
        // not the unowned buy-to-own product.
        BillingHandler.getInstance().startConnect();
        idle();
        assertTrue(Utilities.isItemPurchased("video", "101"));
        assertFalse(product("buy_to_own_all").getPurchased());
    }

    @Test
    public void manageSubscriptionExplainsAnOwnedOneElseOpensPlay() {
        BillingClient.setTestPurchases("subscription_monthly");
        BillingHandler.getInstance().manageMySubscription();
        assertEquals(activity.getString(R.string.manage_subscription_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // With nothing owned, the same call starts an intent for Play's subscriptions page instead
        // of showing the alert.
        BillingClient.setTestPurchases();
        BillingHandler.getInstance().manageMySubscription();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertTrue(play.getDataString().startsWith("market://account/subscriptions"));
    }
}
