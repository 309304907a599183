package com.brideno.refactor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.font.FontHandler;

/**
 * Card list of a tab's items (collections or videos); section header items get a title row.
 * Subclasses choose the card layout and how its thumbnail is sized.
 */
public abstract class TabItemCardAdapter extends BaseCollectionOrVideoAdapter<TabItem, BaseHolder<TabItem>> {

	private static final int TYPE_CARD = 0;
	private static final int TYPE_SECTION_HEADER = 1;

	public TabItemCardAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth, FexiableSetupTabItemHandler setUpTabItem) {
		super(inflater, tab, roundButtonWidth, setUpTabItem);
	}

	/**
	 * The tab field is set before the column computation that calls this.
	 */
	@Override
	public String getTemplateName() {
		return tab != null && tab.getTemplateName() != null ? tab.getTemplateName() : "";
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isSectionHeader() ? TYPE_SECTION_HEADER : TYPE_CARD;
	}

	@Override
	public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_SECTION_HEADER) {
			return new SectionHeaderHolder(inflater.inflate(R.layout.item_section_header, parent, false));
		}
		return createCardHolder(inflater.inflate(layout, parent, false));
	}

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
			if (thumbnailImage != null) {
				showThumbnail(this, tabItem);
			}
		}
	}

	static class SectionHeaderHolder extends BaseHolder<TabItem> {

		private final TextView title;

		SectionHeaderHolder(View view) {
			super(view);
			title = view.findViewById(R.id.labelTextView);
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
