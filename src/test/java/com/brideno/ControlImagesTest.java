/*
 * Walks through several screens and, on each, collects the resource names of image views that are
 * shown, listen for clicks and have no drawable. The screens are the Mobility item under Extras,
 * tab 2, the fifth row of the More list, the login screen with filled fields, and the purchase
 * screen after its sign-up and first purchase buttons. One list gathers the names from every
 * screen, so the single assertion at the end reports every offending id at once.
 */
package com.brideno;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.brideno.core.ItemToPurchase;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.purchase_screen.FullScreenPurchaseScreen;
import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every control that a screen shows and that takes taps shows an image. */
@RunWith(RobolectricTestRunner.class)
public class ControlImagesTest extends ScreenTestCase {

    @Test
    public void shownTappableImagesHaveADrawable() throws Exception {
        List<String> blank = new ArrayList<>();
        // Card taps ignore a second tap within two seconds of the last one, so each card tap is
        // preceded by this wait.
        waitBetweenTaps();
        tap(find(page(0).getView(), "Extras"));
        waitBetweenTaps();
        tap(find(top().getView(), "Mobility"));
        // The current full-screen fragment here is the Mobility details screen opened over the tab
        // page.
        blank(FullScreenNavigator.getCurrentFragment().getView(), blank);
        // Clearing the full-screen stack puts the tab pages back on top before the next tab is
        // selected.
        FullScreenNavigator.backToRoot();
        selectTab(2);
        blank(page(2).getView(), blank);
        selectTab(4);
        ListView more = page(4).getView().findViewById(R.id.list_view);
        // Position 4 is the fifth More row, the one SampleContentTest shows opening a FilterTab.
        more.performItemClick(more.getChildAt(4), 4, 4);
        idle();
        blank(top().getView(), blank);

        Utilities.showLoginScreenForVideo();
        idle();
        View login = FullScreenNavigator.findFragmentByTag("Login").getView();
        ((EditText) login.findViewById(R.id.input_email)).setText("a");
        ((EditText) login.findViewById(R.id.input_password)).setText("b");
        blank(login, blank);
        FullScreenNavigator.backToRoot();
        Utilities.showPurchaseScreen(new ItemToPurchase("video", "101"));
        idle();
        // The sign-up button leads to the screen tagged "PurchaseScreen", whose first purchase
        // button is tapped next.
        FullScreenNavigator.getCurrentFragment().getView().findViewById(R.id.btnSignUpSubscription).performClick();
        idle();
        FullScreenPurchaseScreen screen = (FullScreenPurchaseScreen) FullScreenNavigator.findFragmentByTag("PurchaseScreen");
        ((ViewGroup) screen.getView().findViewById(R.id.ln_purchase_button)).getChildAt(0).performClick();
        idle();
        ((EditText) screen.getView().findViewById(R.id.edit_text_content)).setText("c");
        blank(screen.getView(), blank);
        // Comparing against an empty list makes a failure message print every id that was found.
        assertEquals(Arrays.asList(), blank);
    }

    private static void blank(View view, List<String> out) {
        // Only images that are both shown and clickable count, so a hidden image or one without a
        // click listener may lack a drawable.
        if (view instanceof ImageView && view.isShown() && view.hasOnClickListeners()
                && ((ImageView) view).getDrawable() == null) {
            // The view id is turned into its entry name from the resources, which is more readable
            // in the failure message than a number.
            out.add(view.getResources().getResourceEntryName(view.getId()));
        }
        // Recursion goes depth first into every child, so names are added in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                blank(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
