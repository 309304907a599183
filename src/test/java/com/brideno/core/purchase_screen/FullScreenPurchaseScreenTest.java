/*
 * Robolectric tests follow the full purchase screen from loading its products to a purchase. Each
 * test opens it the way a locked video does, through the option screen and its buy-to-own button,
 * with a hook that can change BillingHandler state just before that tap. The tests then change the
 * products BillingHandler holds, the signed-in customer and the store's test purchases, and read
 * the outcome from the buttons in ln_purchase_button and from Utilities.isItemPurchased. The
 * @After step resets the test purchases so a paid state does not carry into the next test.
 */
package com.brideno.core.purchase_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.brideno.AppTestCase;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.Product;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.billing.BillingUtilities;
import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FullScreenPurchaseScreenTest extends AppTestCase {

    @After
    public void unpaid() {
        BillingClient.setTestPurchases();
    }

    /** Opens the purchase screen as a locked video does: its option screen, then "buy". */
    private static FullScreenPurchaseScreen openPurchaseScreen(Runnable beforeBuy) {
        Utilities.showPurchaseScreen(new ItemToPurchase("video", "101"));
        idle();
        // The hook runs after the option screen is shown and before buy is tapped, so a test can
        // empty or half-load the products the purchase screen finds when it opens.
        beforeBuy.run();
        FullScreenNavigator.findFragmentByTag("PurchaseScreenWithoutFadeIn").getView()
                .findViewById(R.id.btnBuyToOwn).performClick();
        idle();
        return (FullScreenPurchaseScreen) FullScreenNavigator.findFragmentByTag("PurchaseScreen");
    }

    private static LinearLayout productButtons(FullScreenPurchaseScreen screen) {
        return screen.getView().findViewById(R.id.ln_purchase_button);
    }

    private static String text(View button, int id) {
        return ((TextView) button.findViewById(id)).getText().toString();
    }

    @Test
    public void waitsForProductsThenListsSubscriptionsFirstWithPricesAndTrial() {
        // The products are copied before clearProducts runs; LinkedHashMap keeps the source map's
        // iteration order, so they can be restored in the same order.
        Map<String, Product> products = new LinkedHashMap<>(BillingHandler.getInstance().getVidAppProducts());
        FullScreenPurchaseScreen screen = openPurchaseScreen(BillingHandler.getInstance()::clearProducts);
        // With no products the screen shows its loading view rather than buttons.
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.content_loading).getVisibility());

        // The products are restored and then sendActionUnlockVideos is sent; after idle() the
        // loader is gone and the buttons are built from the restored products.
        BillingHandler.getInstance().setVidAppProducts(products);
        Utilities.sendActionUnlockVideos();
        idle();
        assertEquals(View.GONE, screen.getView().findViewById(R.id.content_loading).getVisibility());
        LinearLayout buttons = productButtons(screen);
        assertEquals(2, buttons.getChildCount());
        // The order is fixed: the subscription sits at index 0 with a monthly price and the trial
        // line, and buy-to-own at index 1 has its duration_time view hidden.
        View subscription = buttons.getChildAt(0);
        assertEquals("Monthly membership", text(subscription, R.id.tv_content));
        assertEquals("$4.99 a month", text(subscription, R.id.tv_price));
        assertEquals("1 week free trial", text(subscription, R.id.duration_time));
        View buyToOwn = buttons.getChildAt(1);
        assertEquals("Buy to own", text(buyToOwn, R.id.tv_content));
        assertEquals("$19.99", text(buyToOwn, R.id.tv_price));
        assertEquals(View.GONE, buyToOwn.findViewById(R.id.duration_time).getVisibility());
    }

    @Test
    public void productButtonsAppearOnceBothSkuAnswersArrive() {
        BillingHandler billing = BillingHandler.getInstance();
        // Clearing every product's SKU details puts billing back in the state before any store
        // answer has arrived.
        for (Product product : billing.getVidAppProducts().values()) {
            product.setSkuDetails(null);
        }
        // As at launch: the screen opens between the subscription and the product answers.
        FullScreenPurchaseScreen screen = openPurchaseScreen(billing::queryPurchaseSkuDetails);
        // Only the subscription answer is in, from queryPurchaseSkuDetails run as the hook, and no
        // button is drawn yet.
        assertEquals(0, productButtons(screen).getChildCount());

        // The second answer, for the product SKUs, completes the set, and both buttons then
        // appear.
        billing.queryProductSkuDetails(BillingUtilities.getProductSkus());
        idle();
        assertEquals(2, productButtons(screen).getChildCount());
    }

    @Test
    public void tapSignedOutOpensSignUpSignedInLaunchesTheBillingFlow() {
        // An empty hook opens the screen with the products as already loaded.
        FullScreenPurchaseScreen screen = openPurchaseScreen(() -> { });
        // Signed out, tapping the subscription puts the sign-up form into the child slot; the back
        // arrow removes it before the signed-in taps.
        productButtons(screen).getChildAt(0).performClick();
        idle();
        assertTrue(screen.getChildFragmentManager()
                .findFragmentByTag("PurchaseScreenChildFragmentLoginOrSignUp") instanceof PurchaseScreen2SignUpFragment);
        screen.getView().findViewById(R.id.iv_arrBack).performClick();
        idle();

        // A saved customer ID makes the same tap start the billing flow instead of sign-up. With
        // no test purchases the flow ends without buying; once subscription_monthly is set, the
        // next tap marks video 101 as purchased.
        Utilities.saveExternalCustomerID("1001");
        productButtons(screen).getChildAt(0).performClick();
        idle();
        assertFalse("unpaid: the flow ends without a purchase", Utilities.isItemPurchased("video", "101"));

        BillingClient.setTestPurchases("subscription_monthly");
        productButtons(screen).getChildAt(0).performClick();
        idle();
        assertTrue(Utilities.isItemPurchased("video", "101"));
    }
}
