/*
 * Lists a workout's items as small-thumbnail cards, each with a description that can be opened and
 * closed. The open state lives in the adapter's set keyed by child id, not in the holder. It
 * therefore survives recycling and is applied again whenever setupView binds a row. The arrow
 * toggles the item's membership in the set and redraws only that row.
 */
package com.brideno.refactor.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.font.FontHandler;

import java.util.HashSet;
import java.util.Set;

/**
 * Items of a workout (OverviewWorkoutTab): a small thumbnail with the title, and the item's
 * description, which the arrow opens and closes.
 */
public class CollectionDetailsDescriptionDropdownAdapter extends TabItemCardAdapter {

	/**
	 * Child ids of the items whose description is open
	 */
	private final Set<String> expandedItems = new HashSet<>();

	public CollectionDetailsDescriptionDropdownAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth) {
		super(inflater, tab, roundButtonWidth, null);
	}

	@Override
	public int getLayout() {
		return R.layout.item_description_dropdown;
	}

	@Override
	protected BaseHolder<TabItem> createCardHolder(View view) {
		return new DropdownHolder(view);
	}

	@Override
	protected void showThumbnail(CardHolder holder, TabItem tabItem) {
		// Replaces the base card thumbnail with the small-thumbnail loader, using the medium
		// image.
		holder.showImageItemSmallThumbnail(holder.itemView.getContext(), tabItem.getThumbnailURI("medium"), holder.thumbnailImage, holder.loadingIcon, holder.thumbnailRL);
	}

	class DropdownHolder extends CardHolder {

		private final TextView description;
		private final ImageView arrow;

		DropdownHolder(View view) {
			super(view);
			description = view.findViewById(R.id.description_text);
			arrow = view.findViewById(R.id.dropdown_arrow);
			FontHandler.setupFontForRest(description);
			description.setTextColor(GetPropertiesApp.getTextNormal());
			arrow.setColorFilter(GetPropertiesApp.getTextNormal());
			arrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TabItem tabItem = getData();
					if (tabItem == null) {
						return;
					}
					// remove returns false when the id was not in the set, so one call closes an
					// open item and, failing that, the add opens it.
					if (!expandedItems.remove(tabItem.getChildId())) {
						expandedItems.add(tabItem.getChildId());
					}
					// Redraws this row directly rather than notifying the adapter, so no other row
					// is rebound.
					showDescription(tabItem);
				}
			});
		}

		@Override
		protected void setupView(TabItem tabItem) {
			super.setupView(tabItem);
			showDescription(tabItem);
		}

		private void showDescription(TabItem tabItem) {
			String text = getDescription(tabItem);
			// An item with no description, including a collection without a tab, also hides the
			// arrow, so there is nothing to open.
			if (TextUtils.isEmpty(text)) {
				arrow.setVisibility(View.GONE);
				description.setVisibility(View.GONE);
				return;
			}
			arrow.setVisibility(View.VISIBLE);
			boolean expanded = expandedItems.contains(tabItem.getChildId());
			// 180 degrees turns the arrow round while the description is open; 0 restores it when
			// closed.
			arrow.setRotation(expanded ? 180f : 0f);
			if (expanded) {
				// The description is treated as HTML and parsed only when it is shown open.
				description.setText(Html.fromHtml(text));
				description.setVisibility(View.VISIBLE);
			} else {
				description.setVisibility(View.GONE);
			}
		}

		private String getDescription(TabItem tabItem) {
			if (tabItem.isCollection()) {
				Tab child = tabItem.getTab();
				return child != null ? child.getDescription() : "";
			}
			Video video = tabItem.getVideo();
			return video != null ? video.getDescription() : "";
		}
	}
}
