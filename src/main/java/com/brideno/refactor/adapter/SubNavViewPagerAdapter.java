/*
 * Builds the pages of a sub-navigation view pager from a tab's child items. Each child is mapped
 * to a fragment by its tab's template id, or by its tab type, and children that yield no fragment
 * are left out. Page titles come from the global tab map, looked up by child id. Whenever a page
 * becomes primary, the adapter shows or hides a login container according to that page's own
 * request. It adds a sign-in fragment the first time the container is needed, using the same
 * fragment manager that refreshFragment uses.
 */
package com.brideno.refactor.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brideno.browse.BrowseTab;
import com.brideno.browse.VideoDownloadTab;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.purchase_screen.SignInScreen;
import com.brideno.react.CalendarFragmentInsideNestScrollView;
import com.brideno.react.FilterTab;
import com.brideno.refactor.fragment.ModularTab;
import com.brideno.refactor.fragment.SubNavChildCollectionOrVideoFragment;
import com.brideno.refactor.fragment.ToDaySubNavFragment;
import com.brideno.refactor.fragment.WebViewInsideNestedScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * pager adapter for sub nav tab
 */

public class SubNavViewPagerAdapter extends FragmentStatePagerAdapter {


    /**
     * Pages in display order; getItemFragment returns this same list, so changes made through it
     * change the pager's pages.
     */
    private List<Fragment> fragments;
    private FragmentManager fm;
    private ViewGroup loginContainer;
    /**
     * Sized by the number of children, not pages, so slots past the page count stay unused. A page
     * whose child tab is not found keeps a null title.
     */
    private String titles[];

    public SubNavViewPagerAdapter(FragmentManager fm, List<TabItem> children, ViewGroup loginContainer) {
        super(fm);
        int size = children.size();
        this.fragments = new ArrayList<>();
        this.titles = new String[size];

        for (int x = 0; x < size; x++) {
            TabItem child = children.get(x);
            Fragment fragment = setupFragment(child);
            if (fragment != null) {
                // The title lookup uses the child id in vidAppTabs, while setupFragment uses the
                // child's own getTab().
                Tab childTab = LVATabUtilities.vidAppTabs.get(child.getChildId());
                if (null != childTab) {
                    // title index follows the page index, which skips children without a fragment
                    this.titles[this.fragments.size()] = childTab.getName();
                }
                this.fragments.add(fragment);
            }

        }
        this.loginContainer = loginContainer;
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    private Fragment setupFragment(TabItem child) {
        if (null != child) {
            Tab childTab = child.getTab();
            if (null != childTab) {
                String templateId = childTab.getTemplateId();
                String tabId = childTab.getTabId();
                // Template ids are matched as exact strings; any id without its own case falls
                // through to the property-based choice below.
                switch (templateId) {
                    case "17":
                        //calendar
                        return CalendarFragmentInsideNestScrollView.newInstance(tabId);
                    case "5": {
                        return WebViewInsideNestedScrollView.newInstance(tabId);
                    }
                    case "18": {
                        // The filter view's template name is read from the child tab's
                        // FilterViewTemplate property.
                        String filterTemplate = childTab.getProperties().get("FilterViewTemplate");
                        return FilterTab.newInstanceInsideNestedScrollView(filterTemplate, tabId);
                    }
                    case "19":
                        return VideoDownloadTab.newInstance();
                    case "30":
                        return ModularTab.newInstanceInside(tabId);
                    case "21": {
                        return BrowseTab.newInstanceInTabLayout(tabId, 0);
                    }
                    default: {
                        String tabType = childTab.getProperties().get("TabType");
                        // An empty or missing TabType falls back to VHXTabType.
                        if (TextUtils.isEmpty(tabType)) {
                            tabType = childTab.getProperties().get("VHXTabType");
                        }

                        // Any tab type containing "downloads", in any letter case, becomes a
                        // download page. Otherwise a "today" tab gets its own fragment, and all
                        // remaining tabs get the generic collection-or-video page.
                        if (tabType != null && tabType.toLowerCase().contains("downloads")) {
                            return VideoDownloadTab.newInstance();
                        } else if (childTab.isTodayTab()) {
                            return ToDaySubNavFragment.newInstance(childTab.getTabId());
                        } else {
                            return SubNavChildCollectionOrVideoFragment.newInstance(childTab.getTabId());
                        }
                    }
                }
            }
        }
        // A null child or a child without a tab yields no fragment, and the constructor then drops
        // that child from the pages.
        return null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public List<Fragment> getItemFragment() {
        return fragments;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The login container is visible only while the current page is an LVAFragment that asks
        // for a login screen; any other page hides it.
        super.setPrimaryItem(container, position, object);
        if (object instanceof LVAFragment) {
            boolean showLoginScreen = ((LVAFragment) object).isShowLoginScreen();
            if (showLoginScreen) {
                willShowLoginScreen(true);
            } else {
                willShowLoginScreen(false);
            }

        } else {
            willShowLoginScreen(false);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position >= 0 && position < titles.length) {
            return titles[position];
        }
        return "";
    }

    public void willShowLoginScreen(boolean willShow) {
        if (this.loginContainer == null) {
            return;
        }

        if (willShow) {
            // The sign-in fragment is added only while the container is empty, and
            // commitNowAllowingStateLoss runs the transaction at once, so the next call already
            // sees the child and does not add a second one.
            if (loginContainer.getChildCount() == 0) {
                SignInScreen signInScreen = SignInScreen.newInstanceInTab();
                fm.beginTransaction().add(R.id.login_container, signInScreen).commitNowAllowingStateLoss();
            }
            loginContainer.setVisibility(View.VISIBLE);
        } else {
            loginContainer.setVisibility(View.GONE);
        }
    }

    public void refreshFragment(Fragment fragment) {

        if (fm != null) {
            // Detaching and re-attaching in one transaction rebuilds the fragment's view; allowing
            // state loss lets this run even after the activity's state was saved.
            fm.beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
        }
    }

}
