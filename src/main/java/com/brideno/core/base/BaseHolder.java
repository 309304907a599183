package com.brideno.core.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder that remembers the item it shows; subclasses call super.bind first.
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

	private T data;

	public BaseHolder(View itemView) {
		super(itemView);
	}

	/**
	 * Null until the first bind. After that it holds the last item bound, for getData.
	 */
	public void bind(T item, int position) {
		this.data = item;
	}

	public T getData() {
		return data;
	}
}
