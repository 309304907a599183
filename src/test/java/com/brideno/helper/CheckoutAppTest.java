/*
 * Robolectric tests check signing in and out through CheckoutApp and the purchases tied to an
 * account. A product is recorded for a customer straight on the local BackendServer with an HTTP
 * PUT, then the login form is filled and submitted; the tests watch CheckoutApp.loggedIn, the
 * stored customer ID, e-mail and access token, and whether video 104 is unlocked. Another test
 * makes a store purchase while signed out and then creates the account from saved details. The
 * @After step resets the test purchases.
 */
package com.brideno.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.brideno.AppTestCase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.server.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CheckoutAppTest extends AppTestCase {

    @After
    public void unpaid() {
        BillingClient.setTestPurchases();
    }

    @Test
    public void signingInUnlocksWhatTheAccountOwnsAndSigningOutLocksIt() throws Exception {
        // The account owns buy_to_own_all before sign-in, yet video 104 stays locked while no one
        // is signed in.
        accountBuys("1001", "buy_to_own_all");
        assertFalse(CheckoutApp.loggedIn());
        assertFalse(LVATabUtilities.vidAppVideos.get("104").isPurchased());

        signIn("member@brideno.test", "secret-1001");
        waitFor(CheckoutApp::loggedIn);
        assertEquals("1001", Utilities.getExternalCustomerID());
        assertEquals("member@brideno.test", Utilities.getCustomerEmail());
        assertEquals("token-1001", SharedPreferences.getAccessToken());
        // Unlocking comes after sign-in finishes, so it is waited for as well; signOut then clears
        // the token and locks 104 at once, with no wait.
        waitFor(() -> LVATabUtilities.vidAppVideos.get("104").isPurchased());

        SignOutHandler.signOut();
        assertFalse(CheckoutApp.loggedIn());
        assertEquals("", SharedPreferences.getAccessToken());
        assertFalse(LVATabUtilities.vidAppVideos.get("104").isPurchased());
    }

    @Test
    public void aWrongPasswordStoresNoCustomer() throws Exception {
        signIn("member@brideno.test", "wrong");
        String refused = activity.getString(R.string.invalid_password);
        // The wait needs both a dialog and the invalid_password title, since a dialog of another
        // kind would not show that the password was refused.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && refused.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertFalse(CheckoutApp.loggedIn());
        assertEquals("", SharedPreferences.getAccessToken());
    }

    /** A store purchase made before any account is sent again when the account is created. */
    @Test
    public void theStorePurchaseCreatesTheAccountOnceTheCustomerIsKnown() throws Exception {
        BillingClient.setTestPurchases("subscription_monthly");
        // The purchase runs through the store flow with no account and unlocks 101 locally.
        // E-mail, name and password are saved before fbfmCreateAccount is called, and afterwards
        // the same e-mail and name are still stored with a non-empty token.
        BillingHandler.getInstance().launchPurchaseFlow("subscription_monthly");
        idle();
        assertTrue(LVATabUtilities.vidAppVideos.get("101").isPurchased());
        assertFalse(CheckoutApp.loggedIn());

        Utilities.saveCustomerEmail("new@brideno.test");
        SharedPreferences.saveUserName(activity, "New Member");
        SharedPreferences.storePassword(activity, "pw-new");
        Utilities.fbfmCreateAccount();
        waitFor(CheckoutApp::loggedIn);
        assertEquals("new@brideno.test", Utilities.getCustomerEmail());
        assertEquals("New Member", SharedPreferences.getUserName(activity));
        assertFalse(SharedPreferences.getAccessToken().isEmpty());
    }

    /**
     * Unlike the form helper in the sign-in fragment test, this one does not call idle() after the
     * tap, so callers wait with waitFor.
     */
    private void signIn(String email, String password) {
        Utilities.showLoginScreenForVideo();
        idle();
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.continue_button).performClick();
    }

    /** Records a product for the customer on the back-end, as a purchase on another device does. */
    static void accountBuys(String customerId, String productId) throws Exception {
        // The port is read from BackendServer when the test runs. The JSON body is built by string
        // concatenation, so productId must hold no character that breaks it, and any status but
        // 200 fails the test at once.
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.getPort()
                + "/api/brideno-sample/customers/" + customerId + "/products").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("x-api-key", "local-dev-key");
        try (OutputStream out = put.getOutputStream()) {
            out.write(("{\"ProductId\":\"" + productId + "\",\"Secret\":\"secret-1001\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, put.getResponseCode());
    }

}
