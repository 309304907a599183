/*
 * Joins a modular tab's section rows, built by ModularHandler, into one list through a
 * ConcatAdapter, forwards every RecyclerView call to it and relays its change notices to this
 * adapter's observers. Column counts are fixed in the constructor. getSpanCount turns them into a
 * grid width that both counts divide, and the span lookup finds the row adapter holding a position
 * and gives it spanCount / column spans. SetupTabItemHandlerImpl, given to every row, can insert
 * queued rows at run time, and the lookup reads the current row list on each call.
 */
package com.brideno.refactor.adapter.flexible;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.Feature;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.refactor.adapter.FexiableSetupTabItemHandler;
import com.brideno.refactor.tablet.UtilityTablet;

import java.util.List;

/**
 * The adapter of a modular page: the row adapters built by {@link ModularHandler} for every section
 * of the tab (headers, rails, cards, "show more"), shown one after another. Use it with a
 * GridLayoutManager of {@link #getSpanCount()} spans and {@link #getSpanSizeLookup()}, so that each
 * row adapter gets its own number of columns.
 */
public class ModularAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final ConcatAdapter rows;
	private final int normalColumn;
	private final int tileViewColumn;

	public ModularAdapter(LayoutInflater inflater, Tab tab) {
		int column = UtilityTablet.calculateNumberOfColumns(inflater.getContext().getResources());
		// A count below 1 becomes 1, so neither the tile count nor getSpanCount can divide by
		// zero.
		normalColumn = column > 0 ? column : 1;
		// Grid sections get extra columns, as in BaseCollectionOrVideoAdapter
		tileViewColumn = normalColumn < 2 ? normalColumn * 2 : normalColumn + 1;

		List<BaseAdapter<TabItem, BaseHolder<TabItem>>> adapters = ModularHandler.getListItem(tab, inflater, new SetupTabItemHandlerImpl(), normalColumn, tileViewColumn);
		// Isolated view types give each row adapter its own range of view type ids, so rows that
		// use the same type number never share view holders.
		rows = new ConcatAdapter(new ConcatAdapter.Config.Builder().setIsolateViewTypes(true).build(), adapters);
		// ConcatAdapter positions are the same as this adapter's, so each change notice is passed
		// on unchanged.
		rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				notifyItemRangeChanged(positionStart, itemCount);
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
				notifyItemRangeChanged(positionStart, itemCount, payload);
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				notifyItemRangeInserted(positionStart, itemCount);
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				notifyItemRangeRemoved(positionStart, itemCount);
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				// A moved range is relayed as one single-item move per item, from fromPosition + i
				// to toPosition + i.
				for (int i = 0; i < itemCount; i++) {
					notifyItemMoved(fromPosition + i, toPosition + i);
				}
			}
		});
	}

	/**
	 * @return a span count that both the normal and the grid column counts divide
	 */
	public int getSpanCount() {
		// Euclid's algorithm leaves a as the greatest common divisor, so the result is the least
		// common multiple: 6 for 2 and 3, 2 for 1 and 2, 12 for 3 and 4.
		int a = normalColumn;
		int b = tileViewColumn;
		while (b != 0) {
			int t = a % b;
			a = b;
			b = t;
		}
		return normalColumn / a * tileViewColumn;
	}

	public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
		return new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int spanCount = getSpanCount();
				RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter = getAdapterAt(position);
				if (adapter instanceof BaseAdapter) {
					int column = ((BaseAdapter<?, ?>) adapter).getColumn();
					// A column count of 0 or less, or one that does not divide the span count,
					// takes the full width; with 6 spans a 3-column row gets 2 spans per item.
					if (column > 0 && spanCount % column == 0) {
						return spanCount / column;
					}
				}
				return spanCount;
			}
		};
	}

	/**
	 * Walks the rows and sums their item counts, so rows with no items, such as an empty carousel
	 * or a spent "show more", are passed over; a position past the end gives null.
	 */
	private RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getAdapterAt(int position) {
		int start = 0;
		for (RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter : rows.getAdapters()) {
			int count = adapter.getItemCount();
			if (position < start + count) {
				return adapter;
			}
			start += count;
		}
		return null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return rows.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		rows.onBindViewHolder(holder, position);
	}

	@Override
	public int getItemViewType(int position) {
		return rows.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		return rows.getItemCount();
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		rows.onViewRecycled(holder);
	}

	@Override
	public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
		return rows.onFailedToRecycleView(holder);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		rows.onViewAttachedToWindow(holder);
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		rows.onViewDetachedFromWindow(holder);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		rows.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		rows.onDetachedFromRecyclerView(recyclerView);
	}

	@Override
	public int findRelativeAdapterPositionIn(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, RecyclerView.ViewHolder viewHolder, int localPosition) {
		// Positions are already relative to this wrapper; any other adapter is resolved by the
		// ConcatAdapter.
		if (adapter == this) {
			return localPosition;
		}
		return rows.findRelativeAdapterPositionIn(adapter, viewHolder, localPosition);
	}

	/**
	 * Handles the taps of every row of the page
	 */
	public class SetupTabItemHandlerImpl extends FexiableSetupTabItemHandler {

		@Override
		public void updateAdapter() {
			// Only rows that are BaseAdapters are refreshed, and each row's own notice reaches the
			// page through the relay set up in the constructor.
			for (RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter : rows.getAdapters()) {
				if (adapter instanceof BaseAdapter) {
					((BaseAdapter<?, ?>) adapter).notifyDataChangedWithoutCrashing();
				}
			}
		}

		@Override
		public void onPivotShareCarouselItemClick(Feature feature, ViewGroup parent, Tab tab) {
			//nothing to do here, a modular page has no Pivotshare carousel
		}

		/**
		 * Puts the next queued rows of a section in front of its "show more" row, and removes that
		 * row once nothing is left.
		 */
		void showMore(ShowMoreModular showMore) {
			int index = rows.getAdapters().indexOf(showMore);
			if (index < 0) {
				return;
			}
			for (BaseAdapter<TabItem, BaseHolder<TabItem>> adapter : showMore.releaseNext()) {
				// index++ keeps the released rows in queue order and pushes the "show more" row
				// behind them: with that row at 5 and two rows released, they go to 5 and 6 and it
				// moves to 7.
				rows.addAdapter(index++, adapter);
			}
			if (!showMore.hasPending()) {
				rows.removeAdapter(showMore);
			}
		}
	}
}
