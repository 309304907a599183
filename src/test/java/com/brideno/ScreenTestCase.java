package com.brideno;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.LVAFragment;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The started app seen as a user sees it: the pages of the tab bar, the texts and row titles on
 * screen, taps on them, and the screen on top.
 */
public abstract class ScreenTestCase extends AppTestCase {

    /**
     * Slots are not only tab positions: a screen opened from the "More" list sits in slot 7.
     */
    protected static Fragment page(int slot) {
        return TabLayoutNavigator.getFragments()[slot];
    }

    /** The top screen of the current page. */
    protected static Fragment top() {
        return TabLayoutNavigator.getCurrentFragment();
    }

    /** The tag of the top full-screen screen, or null. */
    protected static String fullScreen() {
        LVAFragment fragment = FullScreenNavigator.getCurrentFragment();
        // Null when no full-screen screen is open.
        return fragment == null ? null : fragment.getTag();
    }

    protected void selectTab(int index) {
        TabLayout bar = activity.findViewById(R.id.tab_layout);
        // getTabAt returns null for an index out of range, so a wrong index fails here.
        bar.getTabAt(index).select();
        idle();
    }

    /** Taps a view: the click goes to the view, or the row around it, that listens for clicks. */
    protected static void tap(View view) {
        // Climbs to the nearest ancestor with a click listener; if none up to the root, the cast
        // or the null parent ends the test with an exception.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Running the looper lets the work the click posted finish before the next step.
        idle();
    }

    /** The row and card taps ignore a second tap within two seconds of the last one. */
    protected static void waitBetweenTaps() throws InterruptedException {
        // 2000 ms plus 100 ms of margin.
        Thread.sleep(2100);
    }

    /** The shown text view with this text, or null. */
    protected static TextView find(View view, String text) {
        // Lists are laid out first so rows below the screen edge exist to be found.
        layOutLists(view);
        // contentEquals compares against any CharSequence, styled text included; the first match
        // in depth-first order wins.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every shown text inside the view, top to bottom. */
    public static List<String> texts(View view) {
        return collect(view, 0, new ArrayList<String>());
    }

    /** The titles of the rows and cards shown inside the view. */
    public static List<String> titles(View view) {
        return collect(view, R.id.labelTextView, new ArrayList<String>());
    }

    private static List<String> collect(View view, int id, List<String> out) {
        layOutLists(view);
        // An id of 0 takes every text view; empty texts are always skipped.
        if (view instanceof TextView && view.isShown() && (id == 0 || view.getId() == id)
                && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
        return out;
    }

    /** A list lays out only the rows that fit on screen: give it room for all of them. */
    private static void layOutLists(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            // 1080 by 10000 pixels, exact; rows that end below 10000 pixels are still not laid
            // out.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 10000);
        }
    }

    protected static void signIn() {
        Utilities.saveCustomerEmail("member@brideno.test");
        Utilities.saveExternalCustomerID("1001");
    }

    /** The seed customer's membership covers every item of the data file. */
    protected static void buyMembership() {
        // Fails with a NullPointerException if there is no "subscription_monthly" product.
        BillingHandler.getInstance().getVidAppProducts().get("subscription_monthly").setPurchased(true);
    }
}
