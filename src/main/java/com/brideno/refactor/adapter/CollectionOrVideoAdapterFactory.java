package com.brideno.refactor.adapter;

import android.view.LayoutInflater;

import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;

/**
 * Picks the list adapter that displays a tab's items for a template name
 */
public class CollectionOrVideoAdapterFactory {

	public static BaseAdapter<TabItem, BaseHolder<TabItem>> getAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth, String templateName) {
		// This passes no handler and no modular flag. The template comes from the tab.
		return getAdapter(inflater, tab, roundButtonWidth, null, templateName, false);
	}

	/**
	 * Used for the sections of a modular page: a carousel section is a single row holding all of its
	 * items.
	 */
	public static BaseAdapter<TabItem, BaseHolder<TabItem>> getAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth, FexiableSetupTabItemHandler setUpTabItem, String templateName) {
		// In a modular page this template becomes one carousel row, checked before the switch. The
		// six-argument overload treats it as a rail or as large cards.
		if ("Videos (Large Thumbnail Carousel)".equals(templateName)) {
			return new LargeThumbnailCarouselAdapter(inflater, tab, roundButtonWidth, setUpTabItem);
		}
		return getAdapter(inflater, tab, roundButtonWidth, setUpTabItem, templateName, false);
	}

	/**
	 * @param setUpTabItem  receives the taps; null uses the adapter's own handler
	 * @param insideModular true for a rail shown inside a modular page
	 */
	public static BaseAdapter<TabItem, BaseHolder<TabItem>> getAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth, FexiableSetupTabItemHandler setUpTabItem, String templateName, boolean insideModular) {
		if (templateName == null) {
			// Switching on a null string would throw, so a missing name becomes "" and falls to
			// the default.
			templateName = tab != null && tab.getTemplateName() != null ? tab.getTemplateName() : "";
		}
		// A horizontal scroll tab that holds videos itself lists them as cards; rails are for
		// collections
		boolean railsOfCollections = insideModular || tab == null || !tab.isContainVideo();
		switch (templateName) {
			case "Videos (Horizontal Scroll)":
			case "Videos (Collection Details Horizontal Scroll)":
				if (railsOfCollections) {
					// false asks the rail for small cards.
					return new HorizontalScrollAdapter(inflater, tab, roundButtonWidth, setUpTabItem, false, insideModular);
				}
				return new SmallThumbnailAdapter(inflater, tab, roundButtonWidth, setUpTabItem);
			case "Videos (Large Thumbnail Carousel)":
				if (railsOfCollections) {
					return new HorizontalScrollAdapter(inflater, tab, roundButtonWidth, setUpTabItem, true, insideModular);
				}
				return new LargeThumbnailAdapter(inflater, tab, roundButtonWidth, setUpTabItem);
			case "Videos (Small Thumbnails)":
			case "Videos (Collection Details Small Thumbnail)":
				return new SmallThumbnailAdapter(inflater, tab, roundButtonWidth, setUpTabItem);
			default:
				// Large thumbnails (with or without button, title on top), the collection details
				// large thumbnails, the tile views and the horizontal & vertical scroll grid
				return new LargeThumbnailAdapter(inflater, tab, roundButtonWidth, setUpTabItem);
		}
	}
}
