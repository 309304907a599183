/*
 * Robolectric tests of how Utilities decides whether a video, tab or collection is purchased or
 * purchasable, and which bundle options it offers. The first test unlocks an item through a test
 * purchase sent through BillingHandler. The second test fills the product map by hand. Because
 * both tests change static state, unpaid() clears the test purchases, the product being purchased
 * and Utilities' static values after each test.
 */
package com.brideno.core;

import static com.brideno.core.TabTest.add;
import static com.brideno.core.TabTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.brideno.AppTestCase;
import com.brideno.refactor.billing.BillingHandler;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest extends AppTestCase {

    /**
     * All three resets run after every test, so purchase state from one test cannot leak into the
     * next.
     */
    @After
    public void unpaid() {
        BillingClient.setTestPurchases();
        LVATabUtilities.productBeingPurchased = "";
        Utilities.resetStaticVariable();
    }

    @Test
    public void aStorePurchaseUnlocksWhatItsProductIncludes() {
        // Static values are cleared before reading, so the assertions see the app data as freshly
        // loaded.
        Utilities.resetStaticVariable();
        // Item 0 of tab "12" starts locked but for sale under both a subscription and a buy-to-own
        // product, so the app offers both kinds of purchase.
        TabItem strength = LVATabUtilities.vidAppTabs.get("12").getItemList().get(0);
        assertFalse(strength.isPurchased());
        assertFalse(LVATabUtilities.vidAppTabs.get("12").isPurchased());
        assertTrue(strength.isPurchasable());
        assertEquals(Arrays.asList("subscription_monthly", "buy_to_own_all"), strength.getVideo().getBundleOptions());
        assertTrue(Utilities.appHasProductsAvailableForSale());
        assertTrue(Utilities.appOffersBuyToOwnPurchases());
        assertTrue(Utilities.appOffersSubscriptionPurchases());
        assertFalse(Utilities.appOnlyOffersBuyToOwnPurchases());

        // The purchase is set on the billing client and recorded as in progress before the flow is
        // launched, and idle() runs the posted callbacks before both the item and its tab are
        // expected to unlock.
        BillingClient.setTestPurchases("buy_to_own_all");
        LVATabUtilities.productBeingPurchased = "buy_to_own_all";
        BillingHandler.getInstance().launchPurchaseFlow("buy_to_own_all");
        idle();
        assertTrue(strength.isPurchased());
        assertTrue(LVATabUtilities.vidAppTabs.get("12").isPurchased());
    }

    @Test
    public void freeItemsAreOpenAndUnsoldProductsOfferNothing() {
        // Three ways an item counts as free: productId 'FREE', productId '0', or a YouTube data
        // source; an unknown id stays unpurchased.
        add(video("{videoId:'f', productId:'FREE'}"));
        add(video("{videoId:'z', productId:'0'}"));
        add(video("{videoId:'y', productId:'p', dataSource:'YouTube'}"));
        assertTrue(Utilities.isItemPurchased("video", "f"));
        assertTrue(Utilities.isItemPurchased("video", "z"));
        assertTrue(Utilities.isItemPurchased("video", "y"));
        assertFalse(Utilities.isItemPurchased("video", "unknown"));

        Gson gson = new Gson();
        // The product map is replaced with a buy-to-own product that is not ready for sale and
        // covers collection 11, plus one subscription that is for sale.
        Product retired = gson.fromJson("{productId:'old', productType:'purchase', readyForSale:'no', collectionIds:['11']}", Product.class);
        Product subscription = gson.fromJson("{productId:'sub', productType:'subscription', readyForSale:'yes'}", Product.class);
        Map<String, Product> products = BillingHandler.getInstance().getVidAppProducts();
        products.clear();
        products.put("old", retired);
        products.put("sub", subscription);
        // Cached values are reset so Utilities recomputes from the replaced map.
        Utilities.resetStaticVariable();
        assertFalse(Utilities.isItemPurchasable("video", "101"));
        assertTrue(Utilities.itemBundleOptions("video", "101").isEmpty());
        // Video 101 then has no bundle options, "-1111" gets only the subscription, and the
        // retired product stops the app from offering buy-to-own.
        assertEquals(Collections.singletonList("sub"), Utilities.itemBundleOptions("video", "-1111"));
        assertFalse(Utilities.appOffersBuyToOwnPurchases());

        // Marking the retired product as bought is expected to unlock video 101 and collection 11
        // but not video 104.
        retired.setPurchased(true);
        assertTrue(Utilities.isItemPurchased("video", "101"));
        assertTrue(Utilities.isItemPurchased("collection", "11"));
        assertFalse(Utilities.isItemPurchased("video", "104"));
    }
}
