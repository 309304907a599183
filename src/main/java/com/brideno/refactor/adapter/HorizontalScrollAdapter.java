package com.brideno.refactor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Horizontal scroll templates: every item is a collection shown as its title above a horizontal
 * rail of its own items. Tapping the title opens the collection.
 */
public class HorizontalScrollAdapter extends BaseCollectionOrVideoAdapter<TabItem, BaseHolder<TabItem>> {

	private final boolean largeCards;

	/**
	 * Inside a modular page the rail has no list decoration, so it pads its first card itself
	 */
	private final boolean insideModular;

	public HorizontalScrollAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth, FexiableSetupTabItemHandler setUpTabItem, boolean largeCards, boolean insideModular) {
		super(inflater, tab, roundButtonWidth, setUpTabItem);
		this.largeCards = largeCards;
		this.insideModular = insideModular;
	}

	@Override
	public int getLayout() {
		return R.layout.item_horizontal_scroll_rail;
	}

	@Override
	public String getTemplateName() {
		return tab != null && tab.getTemplateName() != null ? tab.getTemplateName() : "";
	}

	/**
	 * A rail always takes the whole row
	 */
	@Override
	public int getColumn() {
		// The rail fills a single column whatever the template's grid.
		return 1;
	}

	@Override
	public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RailHolder(inflater.inflate(layout, parent, false));
	}

	/**
	 * @return the cards of the rail for one item: the items of the collection it points at
	 */
	protected List<TabItem> getRailItems(TabItem tabItem) {
		Tab railTab = tabItem.getTab();
		if (railTab == null) {
			// A collection with no tab shows an empty rail.
			return Collections.emptyList();
		}
		// The copy keeps the tab's own list out of removeInValidTab.
		return Helper.removeInValidTab(new ArrayList<>(railTab.getItemList()));
	}

	/**
	 * @return the tab whose lock the rail's cards are checked against
	 */
	protected Tab getRailTab(TabItem tabItem) {
		return tabItem.getTab();
	}

	/**
	 * Subclasses return false to hide the title above the rail.
	 */
	protected boolean showRailTitle() {
		return true;
	}

	public class RailHolder extends BaseTabItemViewHolder {

		private final RecyclerView rail;
		private RailItemAdapter railAdapter;

		public RailHolder(View view) {
			super(view);
			rail = view.findViewById(R.id.rv_rail);
			rail.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
			// This stops the rail from passing its scrolls to an enclosing nested-scrolling
			// parent.
			rail.setNestedScrollingEnabled(false);
			if (insideModular) {
				// Only the first card is inset. With clipToPadding off, cards can scroll through
				// the padding.
				int space = LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS);
				rail.setPadding(space, 0, 0, 0);
				rail.setClipToPadding(false);
				if (textView != null) {
					// The title is inset on both sides to line up with the first card.
					textView.setPadding(space, 0, space, 0);
				}
			}
		}

		@Override
		protected void setupView(TabItem tabItem) {
			if (showRailTitle()) {
				super.setupView(tabItem);
			} else if (textView != null) {
				textView.setVisibility(View.GONE);
			}

			// Each holder creates one rail adapter and reuses it when rebound. The tab is set
			// before the data so the cards are checked against the new tab's lock.
			if (railAdapter == null) {
				railAdapter = new RailItemAdapter(inflater, getRailTab(tabItem), setUpTabItem, largeCards);
				rail.setAdapter(railAdapter);
			} else {
				railAdapter.setTab(getRailTab(tabItem));
			}
			railAdapter.setDataSource(getRailItems(tabItem));
		}
	}
}
