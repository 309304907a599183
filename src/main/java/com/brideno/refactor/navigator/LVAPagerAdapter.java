/*
 * Builds the bottom-tab pages and feeds them to a ViewPager. On construction, setUpFragments keeps
 * the main tabs from LVATabUtilities.vidAppTabs and sorts them by position. It then makes one
 * fragment per tab, plus an overflow page when there are more tabs than bottom icons, and shares
 * the array through TabLayoutNavigator.fragments. getCount shows only the first pages up to the
 * icon limit; the rest are reached through the overflow page. setPrimaryItem shows or hides the
 * shared login container to match the page that has just become current.
 */
package com.brideno.refactor.navigator;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brideno.browse.BrowseTab;
import com.brideno.browse.ToolbarVideoDownloadTab;
import com.brideno.core.AboutTab;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.purchase_screen.SignInToolbarFragment;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.core.video_tab.SubNavTab;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.react.CalendarFragment;
import com.brideno.react.CircuitFragment;
import com.brideno.react.FilterTab;
import com.brideno.react.MyLibraryTab;
import com.brideno.react.ProfileScreen;
import com.brideno.refactor.fragment.ModularTab;
import com.brideno.refactor.tab.ui.OverviewWorkoutTab;
import com.brideno.refactor.todayTab.TodayCollectionOrVideoTab;
import com.brideno.refactor.webview.LVAWebTab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LVAPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds every tab fragment in slot order, including slots beyond the visible count; the same
     * array is published to TabLayoutNavigator.
     */
    Fragment[] fragments;
    public FragmentManager fragmentManager;

    public LVAPagerAdapter(FragmentManager fm) {
        super(fm);
        // The built array is stored both here and in the static TabLayoutNavigator.fragments,
        // which the navigator and overflow page index by slot.
        TabLayoutNavigator.fragments = fragments = setUpFragments();
        fragmentManager = fm;
    }


    @Override
    public int getCount() {
        // Caps the pages at the icon limit. For example, 8 fragments with a limit of 5 give 5
        // pages, and slots 5 to 7 are reachable only through the overflow page in slot 4.
        return Math.min(fragments.length, LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom());
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt instance for the slot instead of creating a new one.
        return fragments[position];
    }

    public Fragment[] getFragments() {
        return fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns "Page " plus the index, for example "Page 2".
        return "Page " + position;
    }

    private Fragment[] setUpFragments() {

        List<Tab> allTabs = new ArrayList<>();

        Log.e("BRIDENO", "hideOrShowSlidingTab - refreshApp1");
        for (Map.Entry<String, Tab> entry : LVATabUtilities.vidAppTabs.entrySet()) {
            // Only tabs flagged as main tabs are kept, and any tab whose template id is "6" is
            // excluded.
            if (entry.getValue().getIsMainTab() && !entry.getValue().getTemplateId().equals("6")) {
                allTabs.add(entry.getValue());
            }
        }

        // Browser web tabs go last; unparsable positions are pushed towards the end
        Collections.sort(allTabs, new Comparator<Tab>() {
            @Override
            public int compare(Tab tab1, Tab tab2) {

                // A failed parse of tab1 returns 1 and a failed parse of tab2 returns -1. Either
                // way the tab whose position failed to parse sorts later; two such tabs are equal.
                try {

                    // MAX_VALUE is the position of a browser web tab, so it sorts after every tab
                    // with a parsed position.
                    int tab1Position = Integer.MAX_VALUE;
                    int tab2Position = Integer.MAX_VALUE;

                    if (!tab1.isBrowerWebTab()) {
                        tab1Position = Integer.parseInt(tab1.getPosition());
                    }

                    try {
                        if (!tab2.isBrowerWebTab()) {
                            tab2Position = Integer.parseInt(tab2.getPosition());
                        }
                    }

                    catch (NumberFormatException numberFormatException) {
                        return - 1;
                    }

                    // Ascending order by position. For example, positions "3" and "1" give 2, so
                    // tab2 comes first; two browser web tabs compare as 0.
                    return tab1Position - tab2Position;

                }

                catch (NumberFormatException numberFormatException) {
                    try {
                        if (!tab2.isBrowerWebTab()) {
                            Integer.parseInt(tab2.getPosition());
                        }
                    } catch (NumberFormatException tab2NumberFormatException) {
                        return 0;
                    }
                    return 1;
                }
            }
        });


        // Publishes the sorted list so other code sees main tabs in display order.
        LVATabUtilities.mainTabs = allTabs;
        int numberOfMainTabs = LVATabUtilities.mainTabs.size();

        // One extra slot for the overflow tab when there are more tabs than icons
        if (numberOfMainTabs > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) {
            numberOfMainTabs += 1;
        }
        Fragment[] fragments = new Fragment[numberOfMainTabs];

        for (int i = 0; i < numberOfMainTabs; i ++) {
            // Slots at or after the overflow slot read the tab one index back. With a limit of 5
            // and 7 tabs, the array has 8 slots: slot 4 is the overflow page, slot 5 shows tab 4
            // and slot 7 shows tab 6.
            int indexAdjustedIfNecessary = i >= LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() ? i - 1 : i;
            Log.e("BRIDENO", "i - " + i);
            Log.e("BRIDENO", "indexAdjustedIfNecessary - " + indexAdjustedIfNecessary);
            Log.e("BRIDENO", "numberOfMainTabs - " + numberOfMainTabs);

            String tabId = allTabs.get(indexAdjustedIfNecessary).getTabId();
            String templateId = allTabs.get(indexAdjustedIfNecessary).getTemplateId();

            // The overflow page goes in the last visible slot, and only when an extra slot was
            // added.
            if (numberOfMainTabs > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() && i == LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() - 1) {
                LVATabBarOverflowTab lvaTabBarOverflowTab = new LVATabBarOverflowTab();
                lvaTabBarOverflowTab.setParent(true);
                fragments[i] = lvaTabBarOverflowTab;
            } else {
                LVAFragment fragment;
                fragment = getFragment(tabId, templateId, i);
                // Marks the page as a root page of the tab bar, not a screen pushed inside
                // another.
                fragment.setParent(true);
                allTabs.get(indexAdjustedIfNecessary).isLockedUntilSignInTab();
                fragments[i] = fragment;
            }
        }

        return fragments;
    }


    /**
     * Maps a template id to the fragment for one tab. Unknown ids fall through to the collection
     * or video views, and the result is null when the default branch finds no tab for the id.
     */
    private LVAFragment getFragment(String tabId, String templateId, int index) {
        LVAFragment fragmentToView = null;

        Tab currentTab = LVATabUtilities.vidAppTabs.get(tabId);
        if (currentTab != null) {
            // Rewrites the tab's position to the 1-based slot number. Slots after the overflow
            // slot are one higher than the tab's list index, so with a limit of 5, slot 5 stores
            // "6".
            currentTab.setPosition(String.valueOf(index + 1));
        }

        switch (templateId) {
            case "4":
                fragmentToView = AboutTab.newInstance(tabId);
                break;
            case "5":
                fragmentToView = LVAWebTab.newInstance(tabId);
                break;
            case "17":
                fragmentToView = CalendarFragment.newInstance(tabId);
                break;

            case "18":
                // Reads the FilterViewTemplate property, or uses an empty string when the tab id
                // is unknown.
                String defaultView = currentTab != null
                        ? currentTab.getProperties().get("FilterViewTemplate") : "";
                fragmentToView = FilterTab.newInstanceInTabLayout(defaultView, currentTab);
                break;
            case "19":
                fragmentToView = ToolbarVideoDownloadTab.newInstanceToolbar(tabId);
                break;

            case "21":
                fragmentToView = BrowseTab.newInstanceInTabLayout(tabId, 0);
                break;
            case "22":
                fragmentToView = SubNavTab.newInstance(tabId);
                break;
            case "25":
                fragmentToView = OverviewWorkoutTab.newInstance(tabId);
                break;
            case "30":
                fragmentToView = ModularTab.newInstance(tabId);
                break;
            case "31":
                fragmentToView = ProfileScreen.newInstance(tabId);
                break;
            case "33":
                if (currentTab != null) {
                    // Records this tab's navigation bar title as the My Library main tab, or null
                    // when the tab is missing.
                    GetPropertiesApp.setMyLibraryMainTab(currentTab.getNavBarTitleText());
                } else {
                    GetPropertiesApp.setMyLibraryMainTab(null);
                }
                fragmentToView = MyLibraryTab.newInstance(tabId);
                break;
            case "34":
                fragmentToView = CircuitFragment.newInstance(tabId);
                break;
            default:
                if (currentTab != null) {
                    // For the "Pivotshare" data source, every unmatched template builds a plain
                    // CollectionOrVideoTab from a Bundle holding only the tab id.
                    if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                        CollectionOrVideoTab fragment = new CollectionOrVideoTab();
                        Bundle args = new Bundle();
                        args.putString("tabId", currentTab.getTabId());
                        fragment.setParent(true);
                        fragment.setTabPosition(index);
                        fragment.setArguments(args);
                        fragmentToView = fragment;
                    } else {
                        String tabType = currentTab.getProperties().get("TabType");
                        // Matches the TabType "downloads" or "my downloads" in any letter case and
                        // gives it the download toolbar view.
                        if (tabType != null && (tabType.toLowerCase().equals("downloads") || tabType.toLowerCase().equals("my downloads"))) {
                            fragmentToView = ToolbarVideoDownloadTab.newInstanceToolbar(tabId);
                        } else if (currentTab.isTodayTab()) {
                            TodayCollectionOrVideoTab fragment = TodayCollectionOrVideoTab.newInstance(tabId);
                            fragment.setParent(true);
                            fragment.setTabPosition(index);
                            fragment.setTemplateId(templateId);
                            fragmentToView = fragment;
                        } else {
                            fragmentToView = CollectionOrVideoTab.newInstance(currentTab, true, index);
                        }
                    }
                }
                break;
        }

        return fragmentToView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        if (object instanceof LVAFragment && ((LVAFragment) object).isShowLoginScreen()) {
            willShowLoginScreen(true);
        } else {
            willShowLoginScreen(false);
        }
    }

    /**
     * Shows or hides the activity's login container and does nothing when the activity has no such
     * view. The sign-in fragment is added only while the container is empty, so repeated shows
     * never stack duplicates. Hiding sets the container to GONE but leaves the fragment in it.
     */
    public void willShowLoginScreen(boolean willShow) {
        ViewGroup loginContainer = LVATabUtilities.mainActivity.findViewById(R.id.loginContainer);
        if (loginContainer != null) {
            if (willShow) {
                if (loginContainer.getChildCount() == 0) {
                    try {
                        // commitNowAllowingStateLoss lets this run after the activity state is saved.
                        // The addition can then be lost on restore.
                        LVATabUtilities.mainActivity.getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.loginContainer, SignInToolbarFragment.newInstanceToolbarInTab())
                                .commitNowAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                loginContainer.setVisibility(View.VISIBLE);
            } else {
                loginContainer.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged destroys and
        // recreates all pages instead of keeping existing ones.
        return POSITION_NONE;
    }
}
