package com.brideno.refactor.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brideno.core.video_tab.CollectionOrVideoTab;

/**
 * The "Today" list shown as a sub-nav page: the tab's item list holds only the videos published
 * today (Tab.getItemList), so the collection list shows just those.
 */
public class ToDaySubNavFragment extends CollectionOrVideoTab {

    public static Fragment newInstance(String tabId) {
        Bundle args = new Bundle();
        args.putString(TAB_ID, tabId);
        ToDaySubNavFragment fragment = new ToDaySubNavFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This page is one of several inside a sub-nav tab that owns the toolbar, so it must not draw
     * its own.
     */
    @Override
    protected boolean beShouldDisplayToolbar() {
        return false;
    }
}
