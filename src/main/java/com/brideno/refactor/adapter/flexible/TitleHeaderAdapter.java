/*
 * Builds the header row of a modular section. Its holder sets the title font and a localized,
 * highlight-coloured "view all" link, and sends a tap to the page's handler as a view-all request
 * for the bound item.
 */
package com.brideno.refactor.adapter.flexible;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.adapter.BaseCollectionOrVideoAdapter;
import com.brideno.refactor.font.FontHandler;

/**
 * Header row of a modular section: the section's title and a "view all" link. Its item points at
 * the section's tab, so a tap opens that collection.
 */
public class TitleHeaderAdapter extends BaseCollectionOrVideoAdapter<TabItem, BaseHolder<TabItem>> {

	public TitleHeaderAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth, ModularAdapter.SetupTabItemHandlerImpl setUpTabItem) {
		super(inflater, tab, roundButtonWidth, setUpTabItem);
	}

	@Override
	public int getLayout() {
		return R.layout.item_title_header_modular;
	}

	/**
	 * A header always takes the whole row
	 */
	@Override
	public int getColumn() {
		// ModularAdapter's span lookup turns this into spanCount / 1 spans, the full grid width.
		return 1;
	}

	@Override
	public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
		return new TitleHeaderViewHolder(inflater.inflate(layout, parent, false));
	}

	class TitleHeaderViewHolder extends BaseTabItemViewHolder {

		TitleHeaderViewHolder(View view) {
			super(view);
			TextView title = view.findViewById(R.id.labelTextView);
			FontHandler.setupFont(title, 1);
			TextView viewAll = view.findViewById(R.id.view_all);
			viewAll.setText(LVATabUtilities.getLocalizedString(view.getResources().getString(R.string.view_all)));
			viewAll.setTextColor(GetPropertiesApp.getHighlightHEX());
			// The holder itself is the link's click listener.
			viewAll.setOnClickListener(this);
		}

		@Override
		protected void handleOnClickItem() {
			// Does nothing until an item is bound or when no handler was given; the second
			// argument always goes as null.
			if (setUpTabItem != null && getData() != null) {
				setUpTabItem.handleClickViewAll(getData(), null);
			}
		}
	}
}
