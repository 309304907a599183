package com.brideno.browse;

import android.os.Bundle;
import android.view.View;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.refactor.toolbar.ToolBarPresenter;

/**
 * The downloads list shown as a main tab, with the tab's toolbar.
 */
public class ToolbarVideoDownloadTab extends VideoDownloadTab {

    private ToolBarPresenter toolBarPresenter;

    public static LVAFragment newInstanceToolbar(String tabId) {
        Bundle args = new Bundle();
        args.putString(TAB_ID, tabId);
        ToolbarVideoDownloadTab fragment = new ToolbarVideoDownloadTab();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears the shared toolbar and presents this tab on it.
     */
    public void showToolbar() {
        if (LVATabUtilities.mainActivity == null) {
            return;
        }
        disposeToolbar();
        View toolbar = LVATabUtilities.mainActivity.resetToolbar();
        Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
        if (tab == null) {
            toolbar.setVisibility(View.GONE);
            return;
        }
        toolBarPresenter = new ToolBarPresenter(toolbar, tab);
        toolBarPresenter.setupToolbarView();
    }

    private void disposeToolbar() {
        if (toolBarPresenter != null) {
            toolBarPresenter.dispose();
            toolBarPresenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        disposeToolbar();
        super.onDestroyView();
    }
}
