package com.brideno.refactor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseHolder;

/**
 * Cards of one horizontal rail. The adapter's tab is the collection the rail shows; taps go through
 * the rail path of the handler, which checks that collection's sign-in lock first.
 */
public class RailItemAdapter extends TabItemCardAdapter {

	/**
	 * Large cards take the column width (carousels); small ones the small thumbnail size
	 */
	private final boolean largeCards;

	public RailItemAdapter(LayoutInflater inflater, Tab tab, FexiableSetupTabItemHandler setUpTabItem, boolean largeCards) {
		super(inflater, tab, 0, setUpTabItem);
		this.largeCards = largeCards;
	}

	@Override
	public int getLayout() {
		return R.layout.item_rail_card;
	}

	@Override
	protected BaseHolder<TabItem> createCardHolder(View view) {
		return new RailCardHolder(view);
	}

	@Override
	protected void showThumbnail(CardHolder holder, TabItem tabItem) {
		String url = tabItem.getThumbnailURI("medium");
		if (largeCards) {
			// The width goes on the thumbnail container when the layout has one, else on the image
			// itself; widthImage comes from the base adapter.
			ViewGroup.LayoutParams params = holder.thumbnailRL != null ? holder.thumbnailRL.getLayoutParams() : holder.thumbnailImage.getLayoutParams();
			params.width = widthImage;
			holder.showImageItem(holder.itemView.getContext(), url, holder.thumbnailImage);
		} else {
			// Small rail cards go through the same loader as SmallThumbnailAdapter, with the
			// loading icon and container.
			holder.showImageItemSmallThumbnail(holder.itemView.getContext(), url, holder.thumbnailImage, holder.loadingIcon, holder.thumbnailRL);
		}
	}

	class RailCardHolder extends CardHolder {

		RailCardHolder(View view) {
			super(view);
		}

		@Override
		public void setupLinesForTextView() {
			if (textView != null) {
				// setLines fixes the title at exactly two lines, so titles of any length give
				// cards of one height within a rail.
				textView.setLines(2);
			}
		}

		@Override
		protected void handleOnClickItem() {
			if (setUpTabItem != null) {
				// The rail's own tab goes with the tap, so the handler checks that collection's
				// lock, not the page's.
				setUpTabItem.handleClickItemFromHorizontalView(getData(), tab);
			}
		}
	}
}
