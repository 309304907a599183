/*
 * Checks that the watchlist and favourite toggles on video 101's details screen are kept on the
 * back end and restored when the screen is built again. After signing in, it selects both toggles
 * and reopens the screen to find both selected. It then clears the watchlist and reopens once more
 * to find only the favourite still selected. Every state check polls with waitFor, because the
 * toggles settle asynchronously.
 */
package com.brideno.watchlistAndFavorites;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brideno.AppTestCase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.helper.SharedPreferences;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.requestApi.LoginCustomer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class WatchlistAndFavoritesHandlerTest extends AppTestCase {

    @Test
    public void theListsAreKeptOnTheBackEndAndShownWhenTheScreenOpensAgain() {
        Utilities.saveCustomerEmail("member@brideno.test");
        SharedPreferences.storePassword(LVATabUtilities.context, "secret-1001");
        // The callbacks do nothing. Success is detected by polling for the stored access token
        // instead.
        LoginCustomer.customerLogin(new Callback<com.brideno.core.api.modules.response.LoginResponse>() {
            public void onResponse(Call<com.brideno.core.api.modules.response.LoginResponse> c, Response<com.brideno.core.api.modules.response.LoginResponse> r) { }
            public void onFailure(Call<com.brideno.core.api.modules.response.LoginResponse> c, Throwable t) { }
        });
        waitFor(() -> !SharedPreferences.getAccessToken().isEmpty());

        View screen = openDetails();
        View watchlist = screen.findViewById(R.id.content_watchlist);
        View favourite = screen.findViewById(R.id.content_favourite);
        watchlist.performClick();
        favourite.performClick();
        waitFor(() -> watchlist.isSelected() && favourite.isSelected());

        View reopened = reopenDetails();
        // The reopened screen is a new view. Its selected state must therefore come from what was
        // stored earlier, not from the views clicked before.
        waitFor(() -> reopened.findViewById(R.id.content_watchlist).isSelected()
                && reopened.findViewById(R.id.content_favourite).isSelected());
        reopened.findViewById(R.id.content_watchlist).performClick();
        waitFor(() -> !reopened.findViewById(R.id.content_watchlist).isSelected());

        View last = reopenDetails();
        waitFor(() -> last.findViewById(R.id.content_favourite).isSelected());
        // The favourite is polled first. Once it shows selected, the watchlist state is read a
        // single time and must be cleared.
        assertFalse(last.findViewById(R.id.content_watchlist).isSelected());
    }

    /**
     * Going back pops the current details screen before the same video's screen is shown again.
     */
    private View reopenDetails() {
        activity.onBackPressed();
        idle();
        return openDetails();
    }

    private static View openDetails() {
        Utilities.showDetailsScreen(LVATabUtilities.vidAppVideos.get("101"), null);
        idle();
        View screen = FullScreenNavigator.getCurrentFragment().getView();
        assertTrue(screen != null);
        return screen;
    }

}
