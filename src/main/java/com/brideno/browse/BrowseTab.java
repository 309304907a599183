package com.brideno.browse;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.adapter.CollectionOrVideoAdapterFactory;

import java.util.List;

/**
 * "Browse" tab (template 21): the items of the tab as cards, or the empty state when it has none.
 */
public class BrowseTab extends BaseBrowseFragment {

    private static final String INDEX = "index";

    public static LVAFragment newInstanceInTabLayout(String tabId, int index) {
        Bundle args = new Bundle();
        args.putString(TAB_ID, tabId);
        args.putInt(INDEX, index);
        BrowseTab fragment = new BrowseTab();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getDrawable() {
        return android.R.drawable.ic_menu_gallery;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_browse;
    }

    @Override
    protected String getTitleTextNoVideo() {
        Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
        return tab != null ? tab.getName() : "";
    }

    @Override
    protected String getDescriptionNoVideo() {
        return LVATabUtilities.getLocalizedString(getString(R.string.no_videos_to_browse));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(GetPropertiesApp.getColorScheme());
        RecyclerView list = view.findViewById(R.id.browse_list);
        Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
        List<TabItem> items = tab != null ? tab.getItemList() : null;
        if (items == null || items.isEmpty()) {
            list.setVisibility(View.GONE);
            showNoVideo(view);
            return;
        }

        int roundButtonWidth = (int) (2 * 18 * LVATabUtilities.getScreenDensity());
        BaseAdapter<TabItem, BaseHolder<TabItem>> adapter = CollectionOrVideoAdapterFactory.getAdapter(
                getLayoutInflater(), tab, roundButtonWidth, tab.getTemplateName());
        list.setLayoutManager(new GridLayoutManager(view.getContext(), Math.max(1, adapter.getColumn())));
        list.setAdapter(adapter);
        adapter.setDataSource(items);
    }
}
