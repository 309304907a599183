/*
 * Tests how tapping collection and video cards picks the next screen from lock and purchase state.
 * Locked items open the purchase screen or the login screen, and bought ones open the collection
 * or the detail screen. fullScreen names the page opened, and waitBetweenTaps is needed because
 * taps less than two seconds apart are ignored.
 */
package com.brideno.refactor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.FrameLayout;

import com.brideno.ScreenTestCase;
import com.brideno.core.Feature;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FexiableSetupTabItemHandlerTest extends ScreenTestCase {

    @Test
    public void lockedCardsOpenPurchaseOrSignInAndBoughtOnesOpen() throws Exception {
        // LockedUntilSignIn on tab 11 locks the Basics collection, so the first tap opens the
        // purchase screen and adds nothing to the tab navigator.
        LVATabUtilities.vidAppTabs.get("11").getProperties().put("LockedUntilSignIn", "1");
        waitBetweenTaps();
        tap(find(page(0).getView(), "Basics"));
        assertEquals("PurchaseScreenWithoutFadeIn", fullScreen());
        assertEquals(0, TabLayoutNavigator.countFragments());
        FullScreenNavigator.back();
        idle();
        // A second tap within two seconds does nothing
        tap(find(page(0).getView(), "Basics"));
        assertNull(fullScreen());

        buyMembership();
        waitBetweenTaps();
        tap(find(page(0).getView(), "Basics"));
        assertEquals("11", ((LVAFragment) TabLayoutNavigator.getCurrentFragment()).getTabId());
        TabLayoutNavigator.back();
        idle();

        // Nothing on sale: a locked collection asks for sign-in
        BillingHandler.getInstance().getVidAppProducts().get("subscription_monthly").setPurchased(false);
        for (Product product : BillingHandler.getInstance().getVidAppProducts().values()) {
            product.setReadyForSale("no");
        }
        waitBetweenTaps();
        tap(find(page(0).getView(), "Basics"));
        assertEquals("Login", fullScreen());
    }

    @Test
    public void withLockedDetailScreensAVideoNotBoughtOpensThePurchaseScreen() throws Exception {
        // LockVideoDetailsScreen makes an unbought video open the purchase screen; the Welcome
        // card is on the second tab.
        LVATabUtilities.appProperties.put("LockVideoDetailsScreen", "1");
        selectTab(1);
        waitBetweenTaps();
        tap(find(page(1).getView(), "Welcome"));
        assertEquals("PurchaseScreenWithoutFadeIn", fullScreen());

        FullScreenNavigator.back();
        buyMembership();
        waitBetweenTaps();
        tap(find(page(1).getView(), "Welcome"));
        assertEquals("DetailsScreen", fullScreen());
    }

    @Test
    public void aFeaturedMediaCardOpensItsVideoOnTheRowsTab() throws Exception {
        FexiableSetupTabItemHandler handler = new FexiableSetupTabItemHandler() {
            public void updateAdapter() {
            }
        };
        FrameLayout card = new FrameLayout(activity);
        // The handler wires the click onto the given card. Clicking it must open the detail screen
        // and tag video 101 with the row's tab 12.
        handler.onPivotShareCarouselItemClick(new Gson().fromJson("{featureType:'media', videoId:'101'}", Feature.class),
                card, LVATabUtilities.vidAppTabs.get("12"));
        card.performClick();
        idle();
        assertEquals("DetailsScreen", fullScreen());
        assertEquals("12", LVATabUtilities.vidAppVideos.get("101").getTabId());
    }
}
