/*
 * Builds a bottom sheet entirely in code: a title row, an "add to watchlist" row, and an "add to
 * favourites" row only when canFavorite returns true. Subclasses supply the item, its title and
 * the favourite rule, and their factories store the item id in the arguments under ITEM_ID, which
 * getItemId reads back. A tap on either row closes the sheet first, then either opens the sign-in
 * screen or sends the add request through BrowseRepository. On success a refresh broadcast goes
 * out and a confirmation pop-up appears on the main activity.
 */
package com.brideno.refactor.customView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.brideno.core.IItem;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.font.FontHandler;
import com.brideno.utilities.SendBroadcast;
import com.brideno.watchlistAndFavorites.BrowseRepository;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * "More actions" sheet of a card or a collection: the item's title, then "add to watchlist" and,
 * where the item allows it, "add to favourites". Both need a signed-in user; otherwise the sign-in
 * screen opens.
 */
public abstract class BaseActionMoreBottomSheet extends BottomSheetDialogFragment {

	/**
	 * Argument key that the subclass factories store the item id under and getItemId reads.
	 */
	protected static final String ITEM_ID = "item_id";

	/**
	 * @return the video or collection the sheet acts on, null when it is not loaded
	 */
	protected abstract IItem getItem();

	protected abstract String getItemTitle();

	protected abstract boolean canFavorite();

	/**
	 * Null when the fragment has no arguments bundle or no id stored under ITEM_ID, which makes
	 * the subclasses' lookups find no item.
	 */
	protected String getItemId() {
		return getArguments() != null ? getArguments().getString(ITEM_ID) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout sheet = new LinearLayout(inflater.getContext());
		sheet.setOrientation(LinearLayout.VERTICAL);
		sheet.setBackgroundColor(GetPropertiesApp.getColorScheme());
		int padding = LVATabUtilities.dpToPx(16);
		sheet.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(inflater.getContext());
		title.setText(getItemTitle());
		title.setTextColor(GetPropertiesApp.getTextNormal());
		title.setTextSize(18);
		title.setPadding(0, 0, 0, padding / 2);
		FontHandler.setupFont(title, 1);
		sheet.addView(title);

		addAction(sheet, R.string.add_to_watchlist, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToWatchlist();
			}
		});
		if (canFavorite()) {
			addAction(sheet, R.string.add_to_favourites, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addToFavourites();
				}
			});
		}
		return sheet;
	}

	private void addAction(LinearLayout sheet, int label, View.OnClickListener listener) {
		TextView action = new TextView(sheet.getContext());
		// The label resource is passed through the app's localisation lookup before it is shown.
		action.setText(LVATabUtilities.getLocalizedString(getString(label)));
		action.setTextColor(GetPropertiesApp.getTextNormal());
		action.setTextSize(16);
		int padding = LVATabUtilities.dpToPx(14);
		action.setPadding(0, padding, 0, padding);
		FontHandler.setupFontForRest(action);
		action.setOnClickListener(listener);
		sheet.addView(action);
	}

	/**
	 * @return true when the user is signed in; otherwise the sheet closes and the sign-in screen
	 * opens
	 */
	private boolean checkSignedIn() {
		// The sheet closes on every tap, signed in or not, so dismissal comes before the sign-in
		// check.
		dismissAllowingStateLoss();
		if (!CheckoutApp.loggedIn()) {
			Utilities.showLoginScreenForCollection();
			return false;
		}
		return true;
	}

	private void addToWatchlist() {
		final IItem item = getItem();
		// The confirmation is resolved before the sheet is dismissed, because getString needs an
		// attached fragment and the response callback can run after this fragment is gone.
		final String confirmation = LVATabUtilities.getLocalizedString(getString(R.string.added_to_watchlist));
		// The sign-in check runs before the null test so the sheet always closes; a missing item
		// then sends nothing.
		if (!checkSignedIn() || item == null) {
			return;
		}
		BrowseRepository.getInstance(item).putWatchList(item, new Response.Listener<WatchlistResponse>() {
			@Override
			public void onResponse(WatchlistResponse response) {
				// Watchlist screens are told to reload, then the pop-up goes to the main activity
				// rather than the sheet's host, which has been dismissed by now.
				SendBroadcast.refreshWatchList();
				new AddedToPlayListToast(LVATabUtilities.mainActivity, confirmation).show();
			}
		}, null);
	}

	private void addToFavourites() {
		final IItem item = getItem();
		// Resolved up front for the same reason as the watchlist confirmation.
		final String confirmation = LVATabUtilities.getLocalizedString(getString(R.string.added_to_favourites));
		if (!checkSignedIn() || item == null) {
			return;
		}
		BrowseRepository.getInstance(item).putFavourites(item, new Response.Listener<FavouritesResponse>() {
			@Override
			public void onResponse(FavouritesResponse response) {
				// Favourites screens are told to reload before the confirmation shows.
				SendBroadcast.refreshFavourite();
				new AddedToPlayListToast(LVATabUtilities.mainActivity, confirmation).show();
			}
		}, null);
	}
}
