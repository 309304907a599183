package com.brideno.refactor.todayTab;

import android.os.Bundle;

import com.brideno.core.video_tab.CollectionOrVideoTab;

/**
 * "Today" main tab: the collection's list holds only the videos published today, which
 * Tab.getItemList selects for tabs whose AutoCollectionPublishedDate is "TODAY".
 */
public class TodayCollectionOrVideoTab extends CollectionOrVideoTab {

    /**
     * Keeps the tab id in the arguments, so a fragment the system re-creates still finds its tab.
     */
    public static TodayCollectionOrVideoTab newInstance(String tabId) {
        Bundle args = new Bundle();
        args.putString(TAB_ID, tabId);
        TodayCollectionOrVideoTab fragment = new TodayCollectionOrVideoTab();
        fragment.setArguments(args);
        return fragment;
    }
}
