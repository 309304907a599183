package com.brideno.helper;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing (px) around list and grid items. In a grid the left and right spacing is spread over the
 * spanCount columns so that the outer edges and the gaps between columns are equal; the top spacing
 * goes to the first row and the bottom spacing to every item.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private final int left;
	private final int top;
	private final int right;
	private final int bottom;
	private final int spanCount;

	public DividerItemDecoration(int left, int top, int right, int bottom, int spanCount) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		// A spanCount below 1 counts as 1, so the modulo and division below never hit zero.
		this.spanCount = Math.max(1, spanCount);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// A view being removed has no adapter position; its offsets are left unchanged.
		if (position == RecyclerView.NO_POSITION) {
			return;
		}
		int column = 0;
		int columns = 1;
		boolean firstRow = position == 0;
		if (parent.getLayoutManager() instanceof GridLayoutManager && view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
			GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
			// Items spanning the whole row (section headers) are spaced like a one-column list
			if (params.getSpanSize() < spanCount) {
				column = params.getSpanIndex() % spanCount;
				columns = spanCount;
				// An item is in the first row only when it lies within the first spanCount
				// positions and nothing before it spans more than one column.
				firstRow = position < spanCount && position == params.getSpanIndex();
			}
		}
		// Column c of n gets left - c * left / n and (c + 1) * right / n
		outRect.left = left - column * left / columns;
		outRect.right = (column + 1) * right / columns;
		outRect.top = firstRow ? top : 0;
		// Every item gets the bottom spacing, so the row gap equals bottom; top applies only above
		// the first row.
		outRect.bottom = bottom;
	}
}
