package com.brideno.refactor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brideno.ScreenTestCase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.refactor.customView.UpNextBottomSheet;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseCollectionOrVideoAdapterTest extends ScreenTestCase {

    @Test
    public void cardsShowTitleLockComingSoonAndLongPressSheet() throws Exception {
        LVATabUtilities.appProperties.put("ComingSoonItemIds", "101");
        waitBetweenTaps();
        tap(find(page(0).getView(), "Basics"));
        View welcome = card("Welcome");
        View warmUp = card("Warm-up");
        assertEquals(Arrays.asList("2 mins", "Coming soon", "Welcome"), texts(welcome));
        assertEquals(Arrays.asList("5 mins", "Warm-up"), texts(warmUp));
        assertTrue(warmUp.findViewById(R.id.symbolLock).isShown());

        // A coming soon card does not open
        waitBetweenTaps();
        tap(welcome);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Easy tiger!", Shadows.shadowOf(dialog).getTitle());
        assertNull(fullScreen());

        warmUp.findViewById(R.id.thumbnailRL).performLongClick();
        idle();
        Fragment sheet = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UpNextBottomSheet) {
                sheet = fragment;
            }
        }
        assertEquals(Arrays.asList("Warm-up", "Add to watchlist", "Add to favourites"), texts(sheet.getView()));

        // Bought, the lock goes
        buyMembership();
        TabLayoutNavigator.refreshFragment(top());
        idle();
        assertFalse(card("Warm-up").findViewById(R.id.symbolLock).isShown());
    }

    private static View card(String title) {
        View view = find(top().getView(), title);
        while (view.getId() != R.id.mainRelativeLayout) {
            view = (View) view.getParent();
        }
        return view;
    }
}
