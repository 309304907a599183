package com.brideno.refactor.adapter;

import android.view.LayoutInflater;

import com.brideno.core.Tab;
import com.brideno.core.TabItem;

import java.util.List;

/**
 * "Videos (Large Thumbnail Carousel)" section of a modular page: all items of the section in one
 * horizontal carousel of large cards (the section title is a separate header row).
 */
public class LargeThumbnailCarouselAdapter extends HorizontalScrollAdapter {

	public LargeThumbnailCarouselAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth, FexiableSetupTabItemHandler setUpTabItem) {
		super(inflater, tab, roundButtonWidth, setUpTabItem, true, true);
	}

	@Override
	public int getItemCount() {
		// The whole section is one row holding the carousel. An empty section gives no row at all,
		// so no empty carousel appears.
		return dataSource.isEmpty() ? 0 : 1;
	}

	@Override
	protected List<TabItem> getRailItems(TabItem tabItem) {
		// Every item of the section feeds the single rail, whichever item is bound.
		return dataSource;
	}

	@Override
	protected Tab getRailTab(TabItem tabItem) {
		// Cards in the carousel carry this section's tab.
		return tab;
	}

	@Override
	protected boolean showRailTitle() {
		return false;
	}
}
