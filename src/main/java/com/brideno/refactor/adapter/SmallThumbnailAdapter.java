/*
 * Shows a tab's items as rows whose thumbnail goes through the holder's small-thumbnail path,
 * which also gets the loading icon and the thumbnail container; everything else comes from
 * TabItemCardAdapter.
 */
package com.brideno.refactor.adapter;

import android.view.LayoutInflater;

import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;

/**
 * Rows with a small thumbnail beside the title ("Videos (Small Thumbnails)" templates)
 */
public class SmallThumbnailAdapter extends TabItemCardAdapter {

	public SmallThumbnailAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth, FexiableSetupTabItemHandler setUpTabItem) {
		super(inflater, tab, roundButtonWidth, setUpTabItem);
	}

	@Override
	public int getLayout() {
		return R.layout.item_collection_or_video_small;
	}

	@Override
	protected void showThumbnail(CardHolder holder, TabItem tabItem) {
		// Uses the "medium" thumbnail URI, the same one the large cards load.
		holder.showImageItemSmallThumbnail(holder.itemView.getContext(), tabItem.getThumbnailURI("medium"), holder.thumbnailImage, holder.loadingIcon, holder.thumbnailRL);
	}
}
