/*
 * Tests the welcome and purchase screens that Utilities opens on FullScreenNavigator. It checks
 * the welcome screen's buttons and where each leads, that signing in from the React Native module
 * leaves the details screen underneath, and that the unlock broadcast closes a purchase screen
 * only for a signed-in user. It also checks the per-item variant with buy-to-own, the offline
 * dialog that restores the faded panel, and closing with X. tap() clicks and then idles, and
 * visibility() reads one view.
 */
package com.brideno.core.purchase_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;

import com.brideno.AppTestCase;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.react.nativeModule.NativeComponent;
import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BasePurchaseFragmentTest extends AppTestCase {

    /**
     * idle() runs the navigation that the click posts, so the caller's assertions see the
     * resulting screen.
     */
    private static void tap(LVAFragment screen, int id) {
        screen.getView().findViewById(id).performClick();
        idle();
    }

    private static int visibility(LVAFragment screen, int id) {
        return screen.getView().findViewById(id).getVisibility();
    }

    @Test
    public void welcomeScreenOffersSubscribeLoginAndBrowse() {
        // The app shows the welcome screen at launch when it has onboarding screens.
        LVATabUtilities.appProperties.put("OnboardingScreens", "[{\"title\":\"Hi\"}]");
        // With onboarding screens set, the start screen is the OptionPurchaseFragment tagged
        // "newInstanceNotBoardCast".
        Utilities.showStartScreen();
        idle();
        LVAFragment welcome = FullScreenNavigator.findFragmentByTag("newInstanceNotBoardCast");
        assertTrue(welcome instanceof OptionPurchaseFragment);
        // The welcome screen offers subscribe, login and browse, but not buy-to-own.
        assertEquals(View.VISIBLE, visibility(welcome, R.id.btnSignUpSubscription));
        assertEquals(View.VISIBLE, visibility(welcome, R.id.btnLogin));
        assertEquals(View.VISIBLE, visibility(welcome, R.id.btnBrowse));
        assertEquals(View.GONE, visibility(welcome, R.id.btnBuyToOwn));

        // After each button is checked, back() and idle() return to the welcome screen before the
        // next tap.
        tap(welcome, R.id.btnSignUpSubscription);
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof FullScreenPurchaseScreen);
        FullScreenNavigator.back();
        idle();

        tap(welcome, R.id.btnLogin);
        assertTrue(FullScreenNavigator.findFragmentByTag("Login") instanceof FullScreenLoginFragment);
        FullScreenNavigator.back();
        idle();

        tap(welcome, R.id.btnBrowse);
        // Browse closes the welcome screen and leaves the navigator empty.
        assertNull(FullScreenNavigator.findFragmentByTag("newInstanceNotBoardCast"));
        assertEquals(0, FullScreenNavigator.countFragments());
    }

    @Test
    public void signingInFromTheJsOptionScreenLeavesTheScreenUnderIt() {
        // Details are shown with a null tab, then the React Native module opens sign-in on top of
        // them.
        Utilities.showDetailsScreen(LVATabUtilities.vidAppVideos.get("101"), null);
        idle();
        activity.getCurrentReactInstanceManager().getCurrentReactContext().getNativeModule(NativeComponent.class).signInUser();
        idle();
        // Saving a customer id marks the user as signed in, so the unlock broadcast closes the
        // sign-in screen and leaves only "DetailsScreen".
        Utilities.saveExternalCustomerID("1001");
        Utilities.sendActionUnlockVideos();
        idle();
        assertEquals(1, FullScreenNavigator.countFragments());
        assertEquals("DetailsScreen", FullScreenNavigator.getCurrentFragment().getTag());
    }

    @Test
    public void unlockClosesOnlyWhenSignedInAndItemScreenOffersBuyToOwn() {
        // The unlock broadcast is sent twice: signed out it is ignored, and after a customer id is
        // saved it closes the screen.
        FullScreenNavigator.open(OptionPurchaseFragment.newInstance(), "newInstanceNotBoardCast");
        idle();
        Utilities.sendActionUnlockVideos();
        idle();
        assertNotNull("signed out: the unlock broadcast is ignored",
                FullScreenNavigator.findFragmentByTag("newInstanceNotBoardCast"));
        Utilities.saveExternalCustomerID("1001");
        Utilities.sendActionUnlockVideos();
        idle();
        assertNull(FullScreenNavigator.findFragmentByTag("newInstanceNotBoardCast"));

        // A locked item opens the variant with buy-to-own and without Browse, closed with X.
        Utilities.showPurchaseScreen(new ItemToPurchase("video", "101"));
        // For a locked video, showPurchaseScreen opens OnBroadScreenWithoutBrowseButton tagged
        // "PurchaseScreenWithoutFadeIn".
        idle();
        LVAFragment item = FullScreenNavigator.findFragmentByTag("PurchaseScreenWithoutFadeIn");
        assertTrue(item instanceof OnBroadScreenWithoutBrowseButton);
        assertEquals(View.VISIBLE, visibility(item, R.id.btnBuyToOwn));
        assertEquals(View.GONE, visibility(item, R.id.btnBrowse));

        // Offline, buying shows the no-connection message instead of the purchase screen.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        tap(item, R.id.btnBuyToOwn);
        // No "PurchaseScreen" opens; the no-connection text appears as the dialog's title.
        assertNull(FullScreenNavigator.findFragmentByTag("PurchaseScreen"));
        assertEquals(activity.getString(R.string.no_internet_connection),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Its OK brings the faded-out panel back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two seconds of main-looper time let the fade back in finish, and alpha is expected
        // within 0.1 of 1.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1f, item.getView().findViewById(R.id.subConstraint).getAlpha(), 0.1f);

        // Closing with X leaves no fragment on the navigator.
        tap(item, R.id.ivClose);
        assertEquals(0, FullScreenNavigator.countFragments());
    }
}
