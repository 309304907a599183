/*
 * Resolves its item from LVATabUtilities.vidAppTabs by the id in the arguments on every call, so a
 * tab missing from the map gives an empty title, no favourites row and actions that send nothing.
 */
package com.brideno.refactor.customView;

import android.os.Bundle;

import com.brideno.core.IItem;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;

/**
 * Actions sheet of a collection: the one on screen (its "more" button) or a collection card
 */
public class CollectionBottomSheet extends BaseActionMoreBottomSheet {

	/**
	 * Stores the tab id under ITEM_ID for getItemId to read back.
	 */
	public static CollectionBottomSheet instanceCollectionSheet(String tabId) {
		CollectionBottomSheet sheet = new CollectionBottomSheet();
		Bundle args = new Bundle();
		args.putString(ITEM_ID, tabId);
		sheet.setArguments(args);
		return sheet;
	}

	/**
	 * Delegates to instanceCollectionSheet, so the child id is looked up among tabs, not videos.
	 */
	public static BaseActionMoreBottomSheet instanceUpNextSheet(String childId) {
		return instanceCollectionSheet(childId);
	}

	private Tab getTab() {
		return LVATabUtilities.vidAppTabs.get(getItemId());
	}

	@Override
	protected IItem getItem() {
		return getTab();
	}

	@Override
	protected String getItemTitle() {
		Tab tab = getTab();
		return tab != null ? tab.getName() : "";
	}

	@Override
	protected boolean canFavorite() {
		Tab tab = getTab();
		// The favourites row appears only for a loaded tab that allows favouriting.
		return tab != null && tab.canFavorite();
	}
}
