package com.brideno.core.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every list adapter: keeps the inflater and the data list, and the side spacing flags of a
 * row shown inside a modular page.
 */
public abstract class BaseAdapter<T, VH extends BaseHolder> extends RecyclerView.Adapter<VH> {

	protected LayoutInflater inflater;

	/**
	 * Never null: a null list given to the setters is swapped for an empty one, so getItemCount
	 * needs no check.
	 */
	protected List<T> dataSource = new ArrayList<>();

	/**
	 * The RecyclerView this adapter is attached to, null while detached
	 */
	protected RecyclerView recyclerView;

	private boolean leftItem;
	private boolean rightItem;

	/**
	 * Side spacing is applied only once a modular page has set one of the flags, so plain lists keep
	 * the spacing of their item decoration.
	 */
	private boolean sideSpacingSet;

	public BaseAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * @return layout id of one item
	 */
	public abstract int getLayout();

	/**
	 * Called while the subclass is constructed, so overrides must not read subclass fields.
	 */
	public String getTemplateName() {
		// An empty string means the adapter has no template name.
		return "";
	}

	/**
	 * @return how many items of this adapter share one row
	 */
	public int getColumn() {
		return 1;
	}

	public void setDataSource(List<T> dataSource) {
		setDataSourceWithoutNotify(dataSource);
		notifyDataChangedWithoutCrashing();
	}

	public void setDataSourceWithoutNotify(List<T> dataSource) {
		// The given list is kept, not copied. Later changes by the caller show only after a
		// notify.
		this.dataSource = dataSource != null ? dataSource : new ArrayList<T>();
	}

	public T getItem(int position) {
		return dataSource.get(position);
	}

	/**
	 * Notifying while the RecyclerView computes a layout or scrolls throws, so the change is posted
	 * to run after it.
	 */
	public void notifyDataChangedWithoutCrashing() {
		if (recyclerView != null && recyclerView.isComputingLayout()) {
			// Posted on the RecyclerView, so the notify runs on the main thread after the current
			// layout pass.
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		} else {
			notifyDataSetChanged();
		}
	}

	public void setLeftItem(boolean leftItem) {
		this.leftItem = leftItem;
		// Any call, even with false, switches side spacing on for every row from then on.
		this.sideSpacingSet = true;
	}

	public void setRightItem(boolean rightItem) {
		this.rightItem = rightItem;
		this.sideSpacingSet = true;
	}

	@Override
	public int getItemCount() {
		return dataSource.size();
	}

	/**
	 * Unchecked because VH holds a raw BaseHolder whose bind takes any item.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(VH holder, int position) {
		// Margins are set before bind, so a holder's own bind can still change them.
		applySideSpacing(holder);
		holder.bind(getItem(position), position);
	}

	private void applySideSpacing(VH holder) {
		// With neither flag set, the row keeps whatever margins its layout gave it.
		if (!sideSpacingSet) {
			return;
		}
		ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
		// RecyclerView.LayoutParams extends MarginLayoutParams, so rows placed by a RecyclerView
		// normally qualify.
		if (params instanceof ViewGroup.MarginLayoutParams) {
			int space = LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS);
			ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
			// Both sides are written on every bind, false giving 0, so a recycled row keeps no
			// margin from its layout.
			margins.leftMargin = leftItem ? space : 0;
			margins.rightMargin = rightItem ? space : 0;
			// Setting the params again makes the row lay itself out with the new margins.
			holder.itemView.setLayoutParams(margins);
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		// Cleared only for the same view, so detaching from an old RecyclerView after attaching to
		// a new one keeps the new reference.
		if (this.recyclerView == recyclerView) {
			this.recyclerView = null;
		}
	}
}
