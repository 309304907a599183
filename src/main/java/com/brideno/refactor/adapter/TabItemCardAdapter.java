package com.brideno.refactor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideno.core.Feature;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.font.FontHandler;
import com.bumptech.glide.Glide;

/**
 * Card list of a tab's items (collections or videos); section header items get a title row, the
 * Pivotshare featured media item a row of its media.
 * Subclasses choose the card layout and how its thumbnail is sized.
 */
public abstract class TabItemCardAdapter extends BaseCollectionOrVideoAdapter<TabItem, BaseHolder<TabItem>> {

	private static final int TYPE_CARD = 0;
	private static final int TYPE_SECTION_HEADER = 1;
	private static final int TYPE_FEATURED_MEDIA = 2;

	public TabItemCardAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth, FexiableSetupTabItemHandler setUpTabItem) {
		super(inflater, tab, roundButtonWidth, setUpTabItem);
	}

	/**
	 * The tab field is set before the column computation that calls this.
	 */
	@Override
	public String getTemplateName() {
		// Empty string, never null, when the tab or its template name is missing.
		return tab != null && tab.getTemplateName() != null ? tab.getTemplateName() : "";
	}

	@Override
	public int getItemViewType(int position) {
		// Checked first, so an item flagged both as Pivotshare carousel and as section header is
		// shown as featured media.
		if (getItem(position).isPivotShareCarousel()) {
			return TYPE_FEATURED_MEDIA;
		}
		return getItem(position).isSectionHeader() ? TYPE_SECTION_HEADER : TYPE_CARD;
	}

	@Override
	public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_SECTION_HEADER) {
			return new SectionHeaderHolder(inflater.inflate(R.layout.item_section_header, parent, false));
		}
		if (viewType == TYPE_FEATURED_MEDIA) {
			// A bare row built in code; its cards are added at bind time, not here.
			return new FeaturedMediaHolder(new LinearLayout(parent.getContext()));
		}
		// Every other item is a card, built through createCardHolder so subclasses can supply
		// their own holder.
		return createCardHolder(inflater.inflate(layout, parent, false));
	}

	/**
	 * Overridden by RailItemAdapter to send taps through the rail path.
	 */
	protected BaseHolder<TabItem> createCardHolder(View view) {
		return new CardHolder(view);
	}

	/**
	 * Loads the item's thumbnail into the card
	 */
	protected abstract void showThumbnail(CardHolder holder, TabItem tabItem);

	public class CardHolder extends BaseTabItemViewHolder {

		public CardHolder(View view) {
			super(view);
		}

		@Override
		protected void setupView(TabItem tabItem) {
			super.setupView(tabItem);
			setupLinesForTextView();
			setupSubTitle(tabItem);
			setupNewDesignLabelRunningTime();
			setupLabelRunningTime(tabItem, tabItem.getRunningTimeOrNumberOfItemsInSubTabs());
			setupPreviewButton(tabItem);
			setupShowOrHideComingSoon(tabItem);
			setupSymbolLock(tabItem);
			// Layouts without a thumbnail image skip the load; all the label, preview, coming-soon
			// and lock steps above run for every card.
			if (thumbnailImage != null) {
				showThumbnail(this, tabItem);
			}
		}
	}

	/**
	 * The Pivotshare featured media side by side, each as a rail card with its video's thumbnail and
	 * title; the handler makes each card open its video.
	 */
	class FeaturedMediaHolder extends BaseHolder<TabItem> {

		FeaturedMediaHolder(LinearLayout row) {
			super(row);
		}

		@Override
		public void bind(TabItem item, int position) {
			super.bind(item, position);
			LinearLayout row = (LinearLayout) itemView;
			// Holders are reused, so the cards of a former bind are removed first; without this
			// the row would gain cards on every rebind.
			row.removeAllViews();
			// featureMedia is read on each bind, so a rebind shows its current content.
			for (Feature feature : IntegrationPivotshare.featureMedia) {
				Video video = LVATabUtilities.vidAppVideos.get(feature.getVideoId());
				ViewGroup card = (ViewGroup) inflater.inflate(R.layout.item_rail_card, row, false);
				TextView title = card.findViewById(R.id.labelTextView);
				title.setText(video.getTitle());
				title.setTextColor(GetPropertiesApp.getTextNormal());
				Glide.with(LVATabUtilities.context).load(video.getThumbnailURI("medium")).into((ImageView) card.findViewById(R.id.thumbnailImage));
				row.addView(card);
				setUpTabItem.onPivotShareCarouselItemClick(feature, card, tab);
			}
		}
	}

	static class SectionHeaderHolder extends BaseHolder<TabItem> {

		private final TextView title;

		SectionHeaderHolder(View view) {
			super(view);
			title = view.findViewById(R.id.labelTextView);
			// Font and colour are set once when the holder is created; bind only sets the text.
			FontHandler.setupFont(title, 1);
			title.setTextColor(GetPropertiesApp.getTextNormal());
		}

		@Override
		public void bind(TabItem item, int position) {
			super.bind(item, position);
			title.setText(item.getSectionHeader());
		}
	}
}
