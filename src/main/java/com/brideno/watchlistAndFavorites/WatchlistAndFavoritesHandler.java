/*
 * getInstance wires both buttons to toggle. For signed-in users it also loads each list once to
 * set the first selected state. toggle chooses between delete and post from the button's current
 * selected state, updates the button from the answer, and then calls changed so other screens
 * reload. The tapped flag, shared between those load callbacks and toggle, stops a late initial
 * load from overwriting a button a tap has already settled.
 */
package com.brideno.watchlistAndFavorites;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.react.nativeModule.LVARNEventEmitter;
import com.brideno.utilities.SendBroadcast;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The watchlist and favourite toggles of the video detail screen. A button is "selected" while the
 * video is on that list of the signed-in customer; a tap adds or removes it on the back-end and
 * the button follows the answer. Signed-out users are sent to the purchase option instead.
 */
public class WatchlistAndFavoritesHandler {

    private final Video video;
    private final ViewGroup watchlistButton;
    private final ViewGroup favouriteButton;
    /**
     * Set by the first tap from a signed-in user and never cleared, so from then on only tap
     * answers move the buttons.
     */
    private boolean tapped;

    private WatchlistAndFavoritesHandler(Video video, ViewGroup watchlistButton, ViewGroup favouriteButton) {
        this.video = video;
        this.watchlistButton = watchlistButton;
        this.favouriteButton = favouriteButton;
    }

    /**
     * Either button may be missing from the layout and is then skipped.
     */
    public static WatchlistAndFavoritesHandler getInstance(Video video, ViewGroup watchlistButton, ViewGroup favouriteButton) {
        WatchlistAndFavoritesHandler handler = new WatchlistAndFavoritesHandler(video, watchlistButton, favouriteButton);
        if (watchlistButton != null) {
            // Listeners are set even for signed-out users, so their tap reaches the purchase
            // option in toggle.
            watchlistButton.setOnClickListener(v -> handler.toggle(true));
        }
        if (favouriteButton != null) {
            favouriteButton.setOnClickListener(v -> handler.toggle(false));
        }
        // Signed-out users request no lists, so both buttons keep their layout's selected state.
        if (Utilities.userIsSignedIn()) {
            if (watchlistButton != null) {
                // The error listener is null, so a failed load leaves the button unchanged.
                BrowseRepository.getInstance().getWatchList(response -> handler.showLoaded(watchlistButton, response.responses), null);
            }
            if (favouriteButton != null) {
                BrowseRepository.getInstance().getFavourites(response -> handler.showLoaded(favouriteButton, response.responses), null);
            }
        }
        return handler;
    }

    /**
     * A list loaded when the screen opened is older than the answer to a tap made since: it is ignored then.
     */
    private void showLoaded(ViewGroup button, List<BrowseResponse> list) {
        if (!tapped) {
            show(button, list);
        }
    }

    private void show(ViewGroup button, List<BrowseResponse> list) {
        boolean listed = false;
        if (list != null) {
            for (BrowseResponse entry : list) {
                // With |= any matching entry selects the button. For example, if the list holds
                // [A, B] and the video matches B, the result is true. A null or empty list gives
                // false.
                listed |= video.matches(entry);
            }
        }
        button.setSelected(listed);
    }

    private void toggle(final boolean watchlist) {
        if (!Utilities.userIsSignedIn()) {
            LVATabUtilities.showPurchaseOption(video);
            return;
        }
        tapped = true;
        // Only a non-null button gets a listener that calls toggle, so the button chosen here is
        // not null.
        final ViewGroup button = watchlist ? watchlistButton : favouriteButton;
        BrowseRepository repository = BrowseRepository.getInstance(video);
        // The action is read from the selected state, which changes only when an answer arrives. A
        // second tap before then sends the same kind of request again.
        if (button.isSelected()) {
            Callback<Object> removed = new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    // The delete answer is not parsed, and success alone deselects the button. A
                    // failure or a non-2xx answer leaves it selected.
                    if (response.isSuccessful()) {
                        button.setSelected(false);
                        changed(watchlist);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                }
            };
            if (watchlist) {
                repository.deleteWatchList(removed);
            } else {
                repository.deleteFavourites(removed);
            }
        } else if (watchlist) {
            repository.putWatchList(video, response -> {
                // The POST answers with the whole list, so the state is worked out from that list
                // rather than simply set to true.
                show(button, response.responses);
                changed(true);
            }, null);
        } else {
            repository.putFavourites(video, response -> {
                show(button, response.responses);
                changed(false);
            }, null);
        }
    }

    /**
     * Tells the other screens which list changed so they reload it.
     */
    private static void changed(boolean watchlist) {
        if (watchlist) {
            SendBroadcast.refreshWatchList();
            LVARNEventEmitter.getInstance().sendWatchListChanged();
        } else {
            SendBroadcast.refreshFavourite();
        }
    }
}
