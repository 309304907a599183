package com.brideno.audio;

import android.view.LayoutInflater;

import com.brideno.core.Tab;

/**
 * Resource rows of a collection (workout overview screen).
 */
public class CollectionResourceAdapter extends BaseResourceAdapter {
    private final Tab tab;

    public CollectionResourceAdapter(LayoutInflater inflater, int textColor, OnItemClickListener listener, Tab tab) {
        super(inflater, textColor, listener);
        this.tab = tab;
    }

    @Override
    protected boolean isLocked() {
        return tab != null && !tab.isPurchased();
    }
}
