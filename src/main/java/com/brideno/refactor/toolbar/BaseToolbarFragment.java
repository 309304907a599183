package com.brideno.refactor.toolbar;

import android.view.View;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;

/**
 * Base of tab screens that carry the tab's toolbar. The main activity's shared toolbar is set up
 * through ToolBarPresenter whenever this screen is the top screen of the current page.
 */
public abstract class BaseToolbarFragment extends LVAFragment {

    private ToolBarPresenter toolBarPresenter;

    /**
     * Whether this screen shows the toolbar at all.
     */
    protected boolean beShouldDisplayToolbar() {
        return true;
    }

    /**
     * The tab whose toolbar is shown.
     */
    public Tab getTab() {
        // Null when no tab has this id.
        return LVATabUtilities.vidAppTabs.get(getTabId());
    }

    /**
     * Clears the shared toolbar, then presents this screen's tab on it, or leaves it hidden.
     */
    public void showToolbar() {
        if (LVATabUtilities.mainActivity == null) {
            return;
        }
        // The previous presenter is released before the toolbar is reset, so it never drives the
        // fresh view.
        disposeToolbar();
        View toolbar = LVATabUtilities.mainActivity.resetToolbar();
        Tab tab = getTab();
        // The reset toolbar stays hidden when this screen hides it or the tab is unknown.
        if (!beShouldDisplayToolbar() || tab == null) {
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
