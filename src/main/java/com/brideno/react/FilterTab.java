/*
 * Hosts the React "Search" component with a filter template, either as a fix-screen page or inside
 * a tab layout. The factories record the template, the tab id, a show-filter flag and the mode in
 * the arguments, and getInitialProperties adds the template and flag to the standard property
 * bundle. In fix-screen mode the fragment attaches and detaches FixScreenNavigator along with its
 * own lifecycle and shows a back button. In tab-layout mode the toolbar shows the tab's nav-bar
 * text, or the tab title with a drawer menu button. Both buttons route through onClick by view id.
 */
package com.brideno.react;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.FixScreenNavigator;
import com.brideno.refactor.toolbar.SetUpToolbar;

public class FilterTab extends ReactFragment implements View.OnClickListener {
    public static final String FILTER_TEMPLATE = "FilterTemplate";
    private static final String SHOW_FILTER = "show_filter";
    private static final String IS_FIX_SCREEN = "isfixscreen";

    public static FilterTab newInstanceFullScreen(String filterTemplate, Tab tab) {
        return newInstance(filterTemplate, tab, true);
    }

    public static FilterTab newInstanceInTabLayout(String filterTemplate, Tab tab) {
        return newInstance(filterTemplate, tab, false);
    }

    /**
     * SHOW_FILTER is set when NavBarFilterView is "1" or the tab's template id is "18"; both
     * checks run only when the tab has a non-empty properties map.
     */
    private static FilterTab newInstance(String filterTemplate, Tab tab, boolean isFixScreen) {
        Bundle bundle = new Bundle();
        FilterTab filterTab = new FilterTab();
        bundle.putString(FILTER_TEMPLATE, filterTemplate);
        if (tab != null) {
            bundle.putString(TAB_ID, tab.getTabId());
            if (tab.getProperties() != null && !tab.getProperties().isEmpty()) {
                String navBarFilterView = tab.getProperties().get("NavBarFilterView");
                if (!TextUtils.isEmpty(navBarFilterView) && navBarFilterView.equals("1")
                        || tab.getTemplateId().equals("18")) {
                    bundle.putBoolean(SHOW_FILTER, true);
                }
            }
        } else {
            // A null tab stores an empty tab id and never sets SHOW_FILTER, which later reads as
            // false.
            bundle.putString(TAB_ID, "");
        }

        bundle.putBoolean(IS_FIX_SCREEN, isFixScreen);
        filterTab.setArguments(bundle);

        return filterTab;
    }

    /**
     * Returns a different fragment class whose arguments carry only the template and tab id, with
     * no SHOW_FILTER or IS_FIX_SCREEN entry.
     */
    public static FilterFragmentInsideNestedScrollView newInstanceInsideNestedScrollView(
            String filterTemplate, String tabId) {
        Bundle bundle = new Bundle();
        bundle.putString(FILTER_TEMPLATE, filterTemplate);
        bundle.putString(TAB_ID, tabId);

        FilterFragmentInsideNestedScrollView filterTab =
                new FilterFragmentInsideNestedScrollView();
        filterTab.setArguments(bundle);

        return filterTab;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attach and detach test the same argument, so each attach to FixScreenNavigator is paired
        // with a detach.
        if (isFixScreenFragment()) {
            FixScreenNavigator.getInstance().attach();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (isFixScreenFragment()) {
            FixScreenNavigator.getInstance().detach();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Layouts without a toolbar skip all toolbar setup.
        if (toolbar != null) {
            setupToolbar(toolbar);
        }
    }

    @Override
    public Bundle getInitialProperties() {
        Bundle initialProperties = getStandardProperties();
        if (getArguments() != null) {
            initialProperties.putString("FilterTemplate", getArguments().getString(FILTER_TEMPLATE));
            // getBoolean falls back to false when the flag was never stored.
            initialProperties.putBoolean("ShowFilter", getArguments().getBoolean(SHOW_FILTER));
        }
        return initialProperties;
    }

    @Override
    public String getMainComponentName() {
        return "Search";
    }

    @Override
    public boolean isFixScreenFragment() {
        // False when the fragment has no arguments.
        return getArguments() != null && getArguments().getBoolean(IS_FIX_SCREEN);
    }

    /**
     * Called with the toolbar itself; View.findViewById matches the view's own id, so the title
     * and buttons must sit inside the toolbar. Fix-screen, or no cached tab, gives a back button
     * and the localized search title; a tab with nav-bar text shows only that text; otherwise the
     * menu button and the tab title are used.
     */
    private void setupToolbar(View rootView) {
        rootView.findViewById(R.id.toolbar).setBackgroundColor(GetPropertiesApp.getBackgroundNavBar());
        TextView tvTitle = rootView.findViewById(R.id.title_text);
        String titleToolbar = LVATabUtilities.getLocalizedString(getString(R.string.search));
        Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
        if (isFixScreenFragment()) {
            setupBackAction(rootView);
            SetUpToolbar.setupTitleToolbar(tvTitle, titleToolbar);
        } else {
            if (tab != null) {
                String navBarTitle = tab.getNavBarTitleText();
                if (!TextUtils.isEmpty(navBarTitle)) {
                    SetUpToolbar.setupNavBarText(tvTitle, navBarTitle);
                } else {
                    setupMenuAction(rootView);
                    SetUpToolbar.setupTitleToolbar(tvTitle, tab.getTitle());
                }
            } else {
                setupBackAction(rootView);
                SetUpToolbar.setupTitleToolbar(tvTitle, titleToolbar);
            }
        }
    }

    private void setupMenuAction(final View rootView) {
        ImageView imMenu = rootView.findViewById(R.id.menu_button);
        imMenu.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        // The fragment is the click listener for both buttons; onClick tells them apart by id.
        imMenu.setOnClickListener(FilterTab.this);
        imMenu.setVisibility(View.VISIBLE);
    }

    private void setupBackAction(final View rootView) {
        ImageView imExpand = rootView.findViewById(R.id.im_expand);
        imExpand.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        imExpand.setOnClickListener(FilterTab.this);
        imExpand.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.im_expand) {
            // The back action runs only while attached to an activity, and the drawer opens only
            // when a main activity is set.
            if (getActivity() != null) getActivity().onBackPressed();
        } else if (id == R.id.menu_button) {
            if (LVATabUtilities.mainActivity != null) {
                LVATabUtilities.mainActivity.openDrawerLayout();
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_filter;
    }
}
