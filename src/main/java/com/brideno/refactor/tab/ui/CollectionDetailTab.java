package com.brideno.refactor.tab.ui;

import android.os.Bundle;

import com.brideno.core.LVAFragment;
import com.brideno.core.video_tab.CollectionOrVideoTab;

/**
 * Collection or video list screen for every data source except Pivotshare: the collection
 * header, its items and its About text and resources, laid out by the tab's template, or by the
 * "template_name" argument when one is given.
 */
public class CollectionDetailTab extends CollectionOrVideoTab {

    public static LVAFragment newInstance(String tabId) {
        Bundle args = new Bundle();
        // Stored under the inherited TAB_ID key. No template_name is set here, so the tab's own
        // template is used.
        args.putString(TAB_ID, tabId);
        CollectionDetailTab fragment = new CollectionDetailTab();
        fragment.setArguments(args);
        return fragment;
    }
}
