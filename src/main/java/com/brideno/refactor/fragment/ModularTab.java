/*
 * Shows a tab's modular page as a RecyclerView on a grid whose span count and per-row span sizes
 * come from ModularAdapter. The two public factories differ only in the inside flag.
 * beShouldDisplayToolbar reads that flag to drop this fragment's toolbar when the page is
 * embedded.
 */
package com.brideno.refactor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.adapter.flexible.ModularAdapter;
import com.brideno.refactor.toolbar.BaseToolbarFragment;

/**
 * Modular page (template 30): the rows of the tab's children one after another, built by
 * ModularAdapter. Inside a sub-nav pager it shows no toolbar of its own.
 */
public class ModularTab extends BaseToolbarFragment {

    private static final String INSIDE = "inside";

    public static ModularTab newInstance(String tabId) {
        return newInstance(tabId, false);
    }

    public static Fragment newInstanceInside(String tabId) {
        return newInstance(tabId, true);
    }

    /**
     * Shared by both factories, so the two always write the same argument keys.
     */
    private static ModularTab newInstance(String tabId, boolean inside) {
        Bundle args = new Bundle();
        args.putString(TAB_ID, tabId);
        args.putBoolean(INSIDE, inside);
        ModularTab fragment = new ModularTab();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modular, container, false);
        view.setBackgroundColor(GetPropertiesApp.getColorScheme());
        RecyclerView list = view.findViewById(R.id.modular_list);
        // A tab id missing from the app-wide tab map leaves the list without an adapter, so the
        // page shows only its background.
        Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
        if (tab == null) {
            return view;
        }
        ModularAdapter adapter = new ModularAdapter(inflater, tab);
        // The adapter's span count and span-size lookup let each row take part or all of the grid
        // width.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), adapter.getSpanCount());
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    protected boolean beShouldDisplayToolbar() {
        // Missing arguments count as not inside, so a fragment created without the factories shows
        // its toolbar.
        return getArguments() == null || !getArguments().getBoolean(INSIDE);
    }
}
