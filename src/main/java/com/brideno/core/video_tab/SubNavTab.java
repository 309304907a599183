/*
 * A fragment that inflates the sub-navigation layout and looks up its tab by id in
 * LVATabUtilities.vidAppTabs. It feeds that tab's item list to a SubNavViewPagerAdapter, together
 * with the login container for the sign-in overlay, and links the pager to the tab strip.
 * getAdapter returns null before onCreateView or when the tab is unknown.
 */
package com.brideno.core.video_tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.adapter.SubNavViewPagerAdapter;
import com.brideno.refactor.toolbar.BaseToolbarFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * Tab with a sub-navigation bar (template 22): one page per child tab, with the in-tab sign-in
 * overlay for pages locked until sign-in.
 */
public class SubNavTab extends BaseToolbarFragment {

    private SubNavViewPagerAdapter adapter;

    public static LVAFragment newInstance(String tabId) {
        // The tab id goes into the arguments, so it is restored with the fragment and read back
        // through getTabId.
        Bundle args = new Bundle();
        args.putString(TAB_ID, tabId);
        SubNavTab fragment = new SubNavTab();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_nav, container, false);
        view.setBackgroundColor(GetPropertiesApp.getColorScheme());
        Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
        // An unknown tab id leaves a plain coloured page, and the adapter stays null.
        if (tab == null) {
            return view;
        }

        TabLayout tabLayout = view.findViewById(R.id.sub_nav_tabs);
        tabLayout.setBackgroundColor(GetPropertiesApp.getBackgroundNavBar());
        tabLayout.setTabTextColors(GetPropertiesApp.getColorText(), GetPropertiesApp.getHighlightHEX());
        tabLayout.setSelectedTabIndicatorColor(GetPropertiesApp.getHighlightHEX());

        ViewPager viewPager = view.findViewById(R.id.sub_nav_pager);
        ViewGroup loginContainer = view.findViewById(R.id.login_container);
        // The child fragment manager makes the pages children of this fragment.
        adapter = new SubNavViewPagerAdapter(getChildFragmentManager(), tab.getItemList(), loginContainer);
        viewPager.setAdapter(adapter);
        // The tab titles come from the adapter, and the selection stays in sync with the pager.
        tabLayout.setupWithViewPager(viewPager);
        // With more than three pages, for example four, the tabs scroll instead of being squeezed
        // into the width.
        if (adapter.getCount() > 3) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        return view;
    }

    public SubNavViewPagerAdapter getAdapter() {
        return adapter;
    }
}
