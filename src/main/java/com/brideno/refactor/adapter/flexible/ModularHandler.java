/*
 * Turns a modular tab into a flat list of section adapters, looking up each parent item's child
 * tab and choosing adapters by that child tab's template name. A horizontal-scroll template yields
 * one rail adapter holding the item itself. A large-carousel template yields a title header plus
 * one adapter over all the child's items. Every other template yields a header plus one
 * single-card adapter per item. Some templates cap the visible cards and queue the rest behind a
 * show-more adapter. Items whose child tab is null or missing contribute nothing. setRightItem
 * assigns each adapter's left and right spacing flags from its position and the layout kind.
 */
package com.brideno.refactor.adapter.flexible;

import android.util.Log;
import android.view.LayoutInflater;

import com.brideno.config.TabConfig;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.refactor.adapter.CollectionOrVideoAdapterFactory;
import com.brideno.refactor.adapter.FexiableSetupTabItemHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

class ModularHandler {
	static List<BaseAdapter<TabItem, BaseHolder<TabItem>>> getListItem(Tab parent, LayoutInflater inflater, ModularAdapter.SetupTabItemHandlerImpl setupListener, int normalColumn, int tileViewColumn) {
		// A null parent throws NullPointerException with "tab is null"; the output follows the
		// order of the parent's item list.
		Objects.requireNonNull(parent, "tab is null");
		final List<BaseAdapter<TabItem, BaseHolder<TabItem>>> listItems = new ArrayList<>();
		for (TabItem tabItem : parent.getItemList()) {
			listItems.addAll(getListItem(tabItem, inflater, setupListener, normalColumn, tileViewColumn));
		}
		return listItems;
	}

	private static List<BaseAdapter<TabItem, BaseHolder<TabItem>>> getListItem(TabItem tabItem, LayoutInflater inflater, ModularAdapter.SetupTabItemHandlerImpl setupListener, int normalColumn, int tileViewColumn) {
		if (tabItem == null) {
			return Collections.emptyList();
		}
		Tab currentTab = LVATabUtilities.vidAppTabs.get(tabItem.getChildId());
		if (currentTab == null) {
			return Collections.emptyList();
		}

		// Template names are compared exactly and case-sensitively; any other name takes the
		// normal path.
		if (currentTab.getTemplateName().equals("Videos (Horizontal Scroll)")) {
			return getHorizontalScrollBaseAdapters(inflater, setupListener, currentTab, tabItem);
		} else if (currentTab.getTemplateName().equals("Videos (Large Thumbnail Carousel)")) {
			return getLargeThumbnailCarouselBaseAdapters(inflater, setupListener, currentTab);
		}
		return getNormalBaseAdapters(inflater, setupListener, normalColumn, tileViewColumn, currentTab);
	}

	@org.jetbrains.annotations.NotNull
	private static List<BaseAdapter<TabItem, BaseHolder<TabItem>>> getHorizontalScrollBaseAdapters(LayoutInflater inflater, ModularAdapter.SetupTabItemHandlerImpl setupListener, Tab currentTab, TabItem tabItem) {
		// A child tab with no children produces no rail at all.
		if (!currentTab.hasChildren()) {
			return Collections.emptyList();
		}
		// A one-item tab is built around the rail, carrying only the template name, the tab id and
		// this item keyed by its child id, and marked as not containing videos.
		final Tab railTab = new Tab();
		railTab.setTemplateName(currentTab.getTemplateName());
		railTab.setTabId(currentTab.getTabId());
		final HashMap<String, TabItem> tabItems = new HashMap<>(1);
		tabItems.put(tabItem.getChildId(), tabItem);
		railTab.setTabItems(tabItems);
		railTab.setContainVideo(false);
		BaseAdapter<TabItem, BaseHolder<TabItem>> adapter = CollectionOrVideoAdapterFactory.getAdapter(inflater, railTab, 0, setupListener, railTab.getTemplateName(), true);
		final List<BaseAdapter<TabItem, BaseHolder<TabItem>>> baseAdapters = new ArrayList<>(1);
		final List<TabItem> railItem = new ArrayList<>(1);
		railItem.add(tabItem);
		// The rail's data is the parent item itself, a single entry, not the child tab's items.
		adapter.setDataSource(railItem);
		baseAdapters.add(adapter);
		adapter.setRightItem(false);
		adapter.setLeftItem(false);
		return baseAdapters;
	}

	@org.jetbrains.annotations.NotNull
	private static List<BaseAdapter<TabItem, BaseHolder<TabItem>>> getLargeThumbnailCarouselBaseAdapters(LayoutInflater inflater, ModularAdapter.SetupTabItemHandlerImpl setupListener, Tab currentTab) {
		final List<BaseAdapter<TabItem, BaseHolder<TabItem>>> baseAdapters = new ArrayList<>(2);
		// The header's single entry is a "collection" item that points back at the current tab
		// through its id.
		final TitleHeaderAdapter headerAdapter = new TitleHeaderAdapter(inflater, currentTab, 0, setupListener);
		List<TabItem> itemList = currentTab.getItemList();
		Log.d("BRIDENO", "TitleHeaderViewHolder: " + itemList.size());
		final List<TabItem> headerItem = new ArrayList<>(1);
		headerItem.add(parse(currentTab));
		headerAdapter.setDataSource(headerItem);
		baseAdapters.add(headerAdapter);
		headerAdapter.setLeftItem(true);
		headerAdapter.setRightItem(true);
		BaseAdapter<TabItem, BaseHolder<TabItem>> adapter = CollectionOrVideoAdapterFactory.getAdapter(inflater, currentTab, 0, setupListener, currentTab.getTemplateName());
		adapter.setDataSource(itemList);
		baseAdapters.add(adapter);
		adapter.setRightItem(false);
		adapter.setLeftItem(false);
		return baseAdapters;
	}

	@org.jetbrains.annotations.NotNull
	private static BaseAdapter<TabItem, BaseHolder<TabItem>> getTabItemBaseHolderBaseAdapter(LayoutInflater inflater, FexiableSetupTabItemHandler setupListener, int normalColumn, int tileViewColumn, Tab currentTab, List<TabItem> itemList, int i) {
		// Each item is wrapped in its own one-item tab with the section's template, so the factory
		// builds a single-card adapter. Position i + 1 is used because the header holds position
		// 0.
		Tab parsedTab = parse(itemList.get(i), currentTab.getTemplateName());
		BaseAdapter<TabItem, BaseHolder<TabItem>> adapter = CollectionOrVideoAdapterFactory.getAdapter(inflater, parsedTab, 0, setupListener, parsedTab.getTemplateName());
		adapter.setDataSourceWithoutNotify(parsedTab.getItemList());
		setRightItem(currentTab, i + 1, adapter, normalColumn, tileViewColumn);
		return adapter;
	}

	@org.jetbrains.annotations.NotNull
	private static List<BaseAdapter<TabItem, BaseHolder<TabItem>>> getNormalBaseAdapters(LayoutInflater inflater, ModularAdapter.SetupTabItemHandlerImpl setupListener, int normalColumn, int tileViewColumn, Tab currentTab) {
		List<TabItem> itemList;
		List<BaseAdapter<TabItem, BaseHolder<TabItem>>> baseAdapters;
		itemList = currentTab.getItemList();

		int size = itemList.size();
		// Capacity for the header plus one adapter per item.
		baseAdapters = new ArrayList<>(1 + size);

		final TitleHeaderAdapter headerAdapter = new TitleHeaderAdapter(inflater, currentTab, 0, setupListener);
		final List<TabItem> headerItem = new ArrayList<>(1);
		headerItem.add(parse(currentTab));
		headerAdapter.setDataSource(headerItem);
		baseAdapters.add(headerAdapter);
		setRightItem(currentTab, 0, headerAdapter, normalColumn, tileViewColumn);

		// -1 means no cap; it is only read when the template supports show more.
		int displayLimit = -1;
		boolean isDisplayShowMore = isDisplayShowMore(currentTab.getTemplateName());
		if (isDisplayShowMore) {
			displayLimit = currentTab.getModularViewDisplayLimit();
			// For example, a limit of 4 with 10 items adds cards 0 to 3 here; items 4 to 9 are
			// queued below behind one show-more adapter. A limit of 10 or more adds all 10 cards
			// and no show-more adapter.
			size = Math.min(displayLimit, size);
		}

		for (int i = 0; i < size; i++) {
			baseAdapters.add(getTabItemBaseHolderBaseAdapter(inflater, setupListener, normalColumn, tileViewColumn, currentTab, itemList, i));
		}

		if (isDisplayShowMore) {
			if (itemList.size() > displayLimit) {
				// The hidden adapters are queued in item order; they get the same spacing
				// positions they would have had if shown directly.
				Queue<BaseAdapter<TabItem, BaseHolder<TabItem>>> adapters = new LinkedList<>();
				for (int i = displayLimit; i < itemList.size(); i++) {
					adapters.offer(getTabItemBaseHolderBaseAdapter(inflater, setupListener, normalColumn, tileViewColumn, currentTab, itemList, i));
				}
				baseAdapters.add(new ShowMoreModular(inflater, setupListener, displayLimit, adapters, currentTab.getTabId()));
			}
		}
		return baseAdapters;
	}

	private static Tab parse(TabItem tabItem, String templateName) {
		Tab tab = new Tab();
		tab.setTemplateName(templateName);
		HashMap<String, TabItem> item = new HashMap<>(1);
		// The map is keyed by the item's child id, the same key used for the rail tab above.
		item.put(tabItem.getChildId(), tabItem);
		tab.setTabItems(item);
		return tab;
	}

	private static TabItem parse(Tab tab) {
		TabItem item = new TabItem();
		item.setType("collection");
		// Setting the child id to the tab's own id lets the header resolve back to this tab.
		item.setChildId(tab.getTabId());
		return item;
	}

	/**
	 * set some card will not display left or right space between card (Normal vs TrimView)
	 */
	private static void setRightItem(Tab tab, int index, BaseAdapter adapter, int modularColumnsNumber, int tileViewColumnNumber) {
		// The left flag starts true. Position 0, the header, keeps both flags true, and linear
		// layouts clear both. A grid treats 0 columns as 2: with 2 columns, index 1 gives
		// remainder 1, so right is false and left true; index 2 gives remainder 0, so right is
		// true and left false; with 3 columns, index 2 clears both. Other layouts treat 0 columns
		// as 1, set right on multiples of the column count, and leave left true.
		adapter.setLeftItem(true);
		if (index == 0) {
			adapter.setRightItem(true);
		} else if (TabConfig.isLinearLayoutDisplay(tab.getTemplateName())) {
			adapter.setRightItem(false);
			adapter.setLeftItem(false);
		} else if (TabConfig.isGridLayoutDisplay(tab.getTemplateName())) {
			if (tileViewColumnNumber == 0) {
				tileViewColumnNumber = 2;
			}
			int i = index % tileViewColumnNumber;
			adapter.setRightItem(i == 0);
			adapter.setLeftItem(i == 1);
		} else {
			if (modularColumnsNumber == 0) {
				modularColumnsNumber = 1;
			}
			adapter.setRightItem(index % modularColumnsNumber == 0);
		}
	}

	private static boolean isDisplayShowMore(String templateName) {
		// Exactly these six template names, matched case-sensitively, use the display limit and
		// the show-more adapter.
		return templateName.equals("Videos (Small Thumbnails)")
				|| templateName.equals("Videos (Large Thumbnails No Button)")
				|| templateName.equals("Videos (Large Thumbnails With Button)")
				|| templateName.equals("Videos (Tile View - Title Below)")
				|| templateName.equals("Videos (Landscape Tile View)")
				|| templateName.equals("Videos (Large Thumbnails Top Title)")
				;
	}
}
