package com.brideno.refactor.adapter.flexible;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

/**
 * "Show more" row at the end of a modular section. It holds the section's rows beyond the display
 * limit; each tap releases up to displayLimit of them into the page, and the row goes away when
 * none is left.
 */
public class ShowMoreModular extends BaseAdapter<TabItem, BaseHolder<TabItem>> {

	private final ModularAdapter.SetupTabItemHandlerImpl setupListener;
	private final int displayLimit;
	/**
	 * The queue is stored as given and drained only by releaseNext.
	 */
	private final Queue<BaseAdapter<TabItem, BaseHolder<TabItem>>> pendingAdapters;

	public ShowMoreModular(LayoutInflater inflater, ModularAdapter.SetupTabItemHandlerImpl setupListener, int displayLimit, Queue<BaseAdapter<TabItem, BaseHolder<TabItem>>> pendingAdapters, String tabId) {
		super(inflater);
		this.setupListener = setupListener;
		this.displayLimit = displayLimit;
		this.pendingAdapters = pendingAdapters;
		// The row's single item points at the section's tab
		TabItem item = new TabItem();
		item.setType("collection");
		item.setChildId(tabId);
		setDataSourceWithoutNotify(Collections.singletonList(item));
	}

	@Override
	public int getLayout() {
		return R.layout.item_show_more_modular;
	}

	@Override
	public int getItemCount() {
		// Zero once the queue is empty, so the row vanishes even before ModularAdapter removes it.
		return pendingAdapters.isEmpty() ? 0 : 1;
	}

	/**
	 * @return the next rows to show, at most displayLimit of them
	 */
	List<BaseAdapter<TabItem, BaseHolder<TabItem>>> releaseNext() {
		List<BaseAdapter<TabItem, BaseHolder<TabItem>>> released = new ArrayList<>();
		// A limit of zero or less releases everything at once. E.g. seven pending with a limit of
		// 3: taps release 3, 3, then 1.
		int count = displayLimit > 0 ? displayLimit : pendingAdapters.size();
		// Stops early when the queue runs out, so the list can be shorter than the limit, or
		// empty.
		while (released.size() < count && !pendingAdapters.isEmpty()) {
			released.add(pendingAdapters.poll());
		}
		return released;
	}

	boolean hasPending() {
		return !pendingAdapters.isEmpty();
	}

	@Override
	public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ShowMoreHolder(inflater.inflate(getLayout(), parent, false));
	}

	class ShowMoreHolder extends BaseHolder<TabItem> implements View.OnClickListener {

		ShowMoreHolder(View view) {
			super(view);
			TextView showMore = view.findViewById(R.id.show_more);
			showMore.setText(LVATabUtilities.getLocalizedString(view.getResources().getString(R.string.show_more)));
			showMore.setTextColor(GetPropertiesApp.getHighlightHEX());
			showMore.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// ModularAdapter inserts the released rows and drops this row once nothing is pending.
			setupListener.showMore(ShowMoreModular.this);
		}
	}
}
