/*
 * Robolectric tests drive the sign-up form a signed-out user reaches from a locked video's
 * subscription offer. openSignUp walks through the option screen, the purchase screen and its
 * first product button, then returns the form's LinearLayout; createAccount fills its EditText
 * rows by position and taps the last child. The tests cover a full sign-up that buys with the
 * marketing opt-in, the field checks that stop a sign-up with a message, and the e-mail-only mode
 * that refuses an address already in use. Test purchases are reset after each test so a paid state
 * stays in its own test.
 */
package com.brideno.core.purchase_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.brideno.AppTestCase;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.helper.SharedPreferences;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseScreen2SignUpFragmentTest extends AppTestCase {

    @After
    public void unpaid() {
        BillingClient.setTestPurchases();
    }

    /** The form a signed-out user gets on tapping the subscription offered for a locked video. */
    private static LinearLayout openSignUp() {
        Utilities.showPurchaseScreen(new ItemToPurchase("video", "101"));
        idle();
        FullScreenNavigator.findFragmentByTag("PurchaseScreenWithoutFadeIn").getView()
                .findViewById(R.id.btnSignUpSubscription).performClick();
        idle();
        // The first child of ln_purchase_button is the subscription button; tapping it while
        // signed out puts the sign-up fragment into the purchase screen's child slot, and that
        // fragment's form is returned.
        FullScreenPurchaseScreen screen = (FullScreenPurchaseScreen) FullScreenNavigator.findFragmentByTag("PurchaseScreen");
        ((LinearLayout) screen.getView().findViewById(R.id.ln_purchase_button)).getChildAt(0).performClick();
        idle();
        return screen.getChildFragmentManager().findFragmentByTag("PurchaseScreenChildFragmentLoginOrSignUp")
                .getView().findViewById(R.id.ll_purchase_sign_element);
    }

    /** Fills the fields in their order (name, e-mail, password) and taps "Create account". */
    private static void createAccount(LinearLayout form, String... values) {
        // Row i receives value i, so values must come in form order; passing fewer values fills
        // only the first rows, as the e-mail-only test does with name and e-mail.
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.getChildAt(i).findViewById(R.id.edit_text_content)).setText(values[i]);
        }
        // The last child is taken as the Create account button, so that button must stay at the
        // end of the form.
        form.getChildAt(form.getChildCount() - 1).performClick();
        idle();
    }

    @Test
    public void signUpSavesTheDetailsAndBuysWithMarketingOptIn() throws Exception {
        // With MarketingOptInOnSignUp set, the form child at index 3, after the three fields, is
        // cast to a CheckBox and ticked, and BillingHandler.getOpt_in() later reports true.
        LVATabUtilities.appProperties.put("MarketingOptInOnSignUp", "1");
        // The subscription is made a test purchase and the details screen is opened first, so
        // after sign-up and buying the navigator falls back to that single DetailsScreen fragment.
        BillingClient.setTestPurchases("subscription_monthly");
        Utilities.showDetailsScreen(LVATabUtilities.vidAppVideos.get("101"), null);
        LinearLayout form = openSignUp();
        ((CheckBox) form.getChildAt(3)).setChecked(true);
        createAccount(form, "New Member", "new@brideno.test", "long-secret");

        assertEquals("back on the details screen", 1, FullScreenNavigator.countFragments());
        assertEquals("DetailsScreen", FullScreenNavigator.getCurrentFragment().getTag());
        assertEquals(Boolean.TRUE, BillingHandler.getInstance().getOpt_in());
        assertEquals("New Member", SharedPreferences.getUserName(activity));
        // The purchase was saved to the back-end, which made the new customer.
        waitFor(() -> !Utilities.getExternalCustomerID().isEmpty());
        assertEquals("new@brideno.test", Utilities.getCustomerEmail());
        assertTrue(Utilities.isItemPurchased("video", "101"));
    }

    @Test
    public void emptyOrMalformedFieldsShowTheirMessage() {
        LinearLayout form = openSignUp();
        // Each row is name, e-mail, password and the expected message, with one field broken per
        // row so the message shows which check ran. A name of one space gets enter_your_name, and
        // the five-character password short gets password_at_least_8_char.
        Object[][] cases = {
                {" ", "new@brideno.test", "long-secret", R.string.enter_your_name},
                {"New Member", "", "long-secret", R.string.enter_a_valid_email},
                {"New Member", "new@", "long-secret", R.string.enter_a_valid_email},
                {"New Member", "new@brideno.test", "", R.string.enter_your_password},
                {"New Member", "new@brideno.test", "short", R.string.password_at_least_8_char},
        };
        for (Object[] c : cases) {
            createAccount(form, (String) c[0], (String) c[1], (String) c[2]);
            assertEquals(activity.getString((Integer) c[3]),
                    Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // No case may save an e-mail or close the purchase screen, so the same form is reused
            // for the next row.
            assertEquals("nothing saved", "", Utilities.getCustomerEmail());
            assertNotNull(FullScreenNavigator.findFragmentByTag("PurchaseScreen"));
        }
    }

    @Test
    public void emailOnlySignUpRefusesAKnownEmail() throws Exception {
        // With EmailOnlyLogin set only name and e-mail are filled. The existing member address
        // gets the email_already_existed title while the purchase screen stays; a new address then
        // goes through and every full-screen fragment closes.
        LVATabUtilities.appProperties.put("EmailOnlyLogin", "1");
        LinearLayout form = openSignUp();
        createAccount(form, "Test Member", "member@brideno.test");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.email_already_existed),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNotNull(FullScreenNavigator.findFragmentByTag("PurchaseScreen"));

        createAccount(form, "New Member", "new@brideno.test");
        waitFor(() -> FullScreenNavigator.countFragments() == 0);
        assertEquals("new@brideno.test", Utilities.getCustomerEmail());
    }
}
