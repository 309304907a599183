package com.brideno.refactor.adapter;

import android.view.LayoutInflater;

import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;

/**
 * Cards with a 16:9 thumbnail across the column and the title below (large thumbnail and tile
 * templates)
 */
public class LargeThumbnailAdapter extends TabItemCardAdapter {

	/**
	 * All three arguments go straight to TabItemCardAdapter, so this variant changes only the
	 * layout and how the thumbnail loads.
	 */
	public LargeThumbnailAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth, FexiableSetupTabItemHandler setUpTabItem) {
		super(inflater, tab, roundButtonWidth, setUpTabItem);
	}

	@Override
	public int getLayout() {
		return R.layout.item_collection_or_video_large;
	}

	@Override
	protected void showThumbnail(CardHolder holder, TabItem tabItem) {
		// Nothing here sizes the thumbnail view, unlike the small and rail variants; its size
		// comes from the inflated layout.
		holder.showImageItem(holder.itemView.getContext(), tabItem.getThumbnailURI("medium"), holder.thumbnailImage);
	}
}
