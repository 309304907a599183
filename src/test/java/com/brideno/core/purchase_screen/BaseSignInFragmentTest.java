/*
 * Robolectric tests drive the sign-in form through its views, reaching it from three places: the
 * welcome option screen, the login screen shown for a locked video, and the login child inside the
 * purchase screen. The shared signIn helper types an e-mail and password into the fragment's
 * fields and taps continue, so every test takes the same path a user does. Results are read back
 * from the stored customer ID and access token, the latest alert dialog, and the fragments
 * FullScreenNavigator still holds.
 */
package com.brideno.core.purchase_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brideno.AppTestCase;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.helper.SharedPreferences;
import com.brideno.react.nativeModule.NativeComponent;
import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseSignInFragmentTest extends AppTestCase {

    /**
     * Works on any fragment whose view holds input_email, input_password and continue_button,
     * whether it sits in FullScreenNavigator or in a child fragment manager. Both fields are
     * written before the click so the pair is checked together, and idle() at the end lets callers
     * assert straight after.
     */
    private static void signIn(Fragment form, String email, String password) {
        ((EditText) form.getView().findViewById(R.id.input_email)).setText(email);
        ((EditText) form.getView().findViewById(R.id.input_password)).setText(password);
        form.getView().findViewById(R.id.continue_button).performClick();
        idle();
    }

    @Test
    public void signInFromTheWelcomeScreenSavesTheAccessAndClosesBoth() throws Exception {
        // The welcome variant of the option screen is opened under an explicit tag, and its login
        // button then adds a fragment tagged Login, which the next step looks up by that tag.
        FullScreenNavigator.open(OptionPurchaseFragment.newInstanceForWelcome(), "newInstanceNotBoardCast");
        idle();
        FullScreenNavigator.getCurrentFragment().getView().findViewById(R.id.btnLogin).performClick();
        idle();
        signIn(FullScreenNavigator.findFragmentByTag("Login"), "member@brideno.test", "secret-1001");

        // Success closes both the option screen and the login form, so the test waits for the
        // navigator to hold no fragments instead of asserting at once; 1001 and token-1001 are the
        // values this test expects for this account.
        waitFor(() -> FullScreenNavigator.countFragments() == 0);
        assertEquals("1001", Utilities.getExternalCustomerID());
        assertEquals("token-1001", SharedPreferences.getAccessToken());
        assertEquals(activity.getString(R.string.login_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The manage-subscription button is kept as one reference so the same view can be checked
        // before and after the React side signs the user out through NativeComponent.logoutUser.
        View manage = activity.findViewById(R.id.subscription_button);
        assertEquals(View.VISIBLE, manage.getVisibility());
        activity.getCurrentReactInstanceManager().getCurrentReactContext().getNativeModule(NativeComponent.class).logoutUser();
        idle();
        assertEquals(View.GONE, manage.getVisibility());
    }

    @Test
    public void invalidInputIsMarkedAndRefusedLoginShowsAMessage() throws Exception {
        Utilities.showLoginScreenForVideo();
        idle();
        // The same form is reused for every case, so each signIn overwrites both fields, and the
        // two marks are views fetched once and read after each try.
        Fragment login = FullScreenNavigator.findFragmentByTag("Login");
        View invalidEmail = login.getView().findViewById(R.id.invalid_email);
        View invalidPassword = login.getView().findViewById(R.id.invalid_password);
        // Each pair has a valid password, so only the e-mail check can mark it: an empty address
        // and one with nothing after the @.
        String[][] markedEmail = {{"", "secret-1001"}, {"member@", "secret-1001"}};
        for (String[] c : markedEmail) {
            signIn(login, c[0], c[1]);
            assertEquals(View.VISIBLE, invalidEmail.getVisibility());
        }
        signIn(login, "member@brideno.test", "");
        assertEquals(View.VISIBLE, invalidPassword.getVisibility());

        // A known and an unknown address with a wrong password must both give the localized
        // invalid_password title, leave the customer ID empty and keep Login open.
        // ShadowAlertDialog.reset() clears the latest dialog so the wait in the next pass needs a
        // new one.
        for (String email : new String[]{"member@brideno.test", "nobody@brideno.test"}) {
            signIn(login, email, "wrong-password");
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(LVATabUtilities.getLocalizedString(activity.getString(R.string.invalid_password)),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            assertEquals("", Utilities.getExternalCustomerID());
            assertNotNull(FullScreenNavigator.findFragmentByTag("Login"));
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void signInInsideThePurchaseScreenKeepsItOpenToBuy() throws Exception {
        // Opens for video 101; the sign-up button leads to the full purchase screen, whose
        // text_login link puts the sign-in form into its child slot.
        Utilities.showPurchaseScreen(new ItemToPurchase("video", "101"));
        idle();
        FullScreenNavigator.getCurrentFragment().getView().findViewById(R.id.btnSignUpSubscription).performClick();
        idle();
        FullScreenPurchaseScreen screen = (FullScreenPurchaseScreen) FullScreenNavigator.findFragmentByTag("PurchaseScreen");
        screen.getView().findViewById(R.id.text_login).performClick();
        idle();
        Fragment child = screen.getChildFragmentManager().findFragmentByTag("PurchaseScreenChildFragmentLoginOrSignUp");
        assertTrue(child instanceof SignInChildFragment);
        signIn(child, "member@brideno.test", "secret-1001");

        // Success is detected by the saved customer ID rather than by fragments closing, because
        // the purchase screen must stay added; its two product buttons show it is still ready to
        // buy.
        waitFor(() -> "1001".equals(Utilities.getExternalCustomerID()));
        idle();
        assertTrue(screen.isAdded());
        LinearLayout products = screen.getView().findViewById(R.id.ln_purchase_button);
        assertEquals(2, products.getChildCount());
    }
}
