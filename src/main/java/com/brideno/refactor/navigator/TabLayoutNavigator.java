/*
 * Keeps static navigation helpers over the tab pages. It works on the fragments array published by
 * LVAPagerAdapter and on LVATabUtilities.viewPager. Each page acts as a container: add pushes
 * screens into the page's child fragment manager and its root view, back pops them,
 * getCurrentFragment and getTheTopFragment read the top one, and the refresh methods detach and
 * reattach a fragment to rebuild its view. Most helpers index fragments by the pager's current
 * item, so the adapter must be built before they are called.
 */
package com.brideno.refactor.navigator;

import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brideno.core.LVAConstants;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.BackgroundFragment;
import com.brideno.utilities.IssueLoggingReport;

public class TabLayoutNavigator {

    /**
     * Set by the LVAPagerAdapter constructor, in slot order; it can be longer than the number of
     * visible pages.
     */
    static Fragment[] fragments;

    public static boolean isNullFragments() {
        return fragments == null;
    }

    public static boolean compareIndexFragmentIsTheSameClass(Class nameClass) {
        // Uses exact class equality, so a subclass of nameClass does not match.
        return fragments[LVATabUtilities.viewPager.getCurrentItem()].getClass().equals(nameClass);
    }

    public static int getLengthFragments() {
        int length = 0;
        if (fragments != null) {
            // Reports 0 while the array is unset.
            length = fragments.length;
        }
        return length;
    }

    public static Fragment[] getFragments() {
        return fragments;
    }

    public static void add(Fragment fragment, String animation) {
        // Skips null fragments, fragments already added anywhere and calls made before the pager
        // exists.
        if (fragment != null && !fragment.isAdded() && LVATabUtilities.viewPager != null) {
            add(fragment, animation, LVATabUtilities.viewPager.getCurrentItem());
        }
    }

    private static void add(Fragment fragmentToAdd, String animation, int currentIndex) {

        // While the fixed-screen navigator is shown, LVAFragment screens open full-screen instead
        // of inside the tab.
        if (FixScreenNavigator.getInstance().isAdded() && fragmentToAdd instanceof LVAFragment) {
            FullScreenNavigator.open(fragmentToAdd, animation);
            return;
        }

        // The "Pivotshare" data source always opens pushed screens full-screen.
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            FullScreenNavigator.open(fragmentToAdd, animation);
            return;
        }

        if (fragments == null || LVATabUtilities.viewPager == null || (currentIndex >= fragments.length) || (currentIndex < 0)) {
            return;
        }

        Log.e("BRIDENO", "Navigator.tabBeingDisplayed - " + LVATabUtilities.viewPager.getCurrentItem());
        // The host page is read again from the pager's current item, which matches currentIndex
        // when called from the public add.
        Fragment replaceParentFragmentToThisCurrentIndex = fragments[LVATabUtilities.viewPager.getCurrentItem()];

        if (!replaceParentFragmentToThisCurrentIndex.isAdded()) {
            return;
        }
        FragmentManager fm = replaceParentFragmentToThisCurrentIndex.getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        int containerToReplace = replaceParentFragmentToThisCurrentIndex.getView() != null ? replaceParentFragmentToThisCurrentIndex.getView().getId() : 0;
        // Pushed screens go into the page's root view, so a page without a view or a root id
        // cannot take children.
        if (containerToReplace == 0 || containerToReplace == View.NO_ID) {
            return;
        }
        // The tag also selects the transition animation
        switch (animation) {
            case "NewScreen":
                // "NewScreen" sets no custom animation.
                break;
            case "DetailsScreen":
            case "BrowseTab":
            case "SearchView":
                ft.setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_down,
                        R.anim.slide_in_down, R.anim.slide_out_down);
                break;
            case "PurchaseScreen": {
                ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up,
                        R.anim.slide_in_down, R.anim.slide_out_down);
                // A full-screen background is pushed first as its own back-stack entry, so it sits
                // under the purchase screen, and backing out pops the two entries one at a time.
                FragmentTransaction ftToAddBgFragment = fm.beginTransaction();
                BackgroundFragment backgroundFragment = new BackgroundFragment();
                backgroundFragment.setFullScreen(true);
                ftToAddBgFragment.add(containerToReplace, backgroundFragment, "BackgroundFragment").addToBackStack(null).commitAllowingStateLoss();
            }
            break;
            default:
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_right);
                break;
        }

        try {
            // The animation string is both the fragment tag and the back-stack name, so
            // findFragmentByTag with that string finds the pushed screen.
            ft.add(containerToReplace, fragmentToAdd, animation).addToBackStack(animation).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            IssueLoggingReport.logReportIssue(e);
        }
    }

    public static void removeAllChildFragment(Fragment fragmentToRemove) {
        if (!fragmentToRemove.isAdded()) {
            return;
        }
        FragmentManager fragmentManagerParent = fragmentToRemove.getChildFragmentManager();
        // The count is read once and the pops are queued; popping the oldest entry inclusively
        // already removes every entry above it.
        int count = fragmentManagerParent.getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {
            FragmentManager.BackStackEntry backEntry = fragmentManagerParent.getBackStackEntryAt(i);
            int backStackId = backEntry.getId();
            fragmentManagerParent.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static void refreshFragment(int fragmentIndex) {

        Fragment fragment = fragments[fragmentIndex];

        refreshFragment(fragment);

    }

    /**
     * Rebuilds the fragment's view by detaching and reattaching it in its own manager; exceptions
     * are swallowed.
     */
    public static void refreshFragment(Fragment fragment) {

        if (fragment != null && fragment.isAdded()) {

            try {

                FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // With reordering off, the detach and attach run as two separate steps, so the
                    // view is really torn down and recreated.
                    ft.setReorderingAllowed(false);
                }

                ft.detach(fragment).attach(fragment).commitAllowingStateLoss();

            } catch (Exception e) {

            }
        }
    }

    public static void removeCurrentFragment() {

        if (LVATabUtilities.viewPager != null) {

            // Finds the screen now in the current page's container, whether that is a pushed child
            // or none.
            Fragment fragmentToRemove = getCurrenFragmentBy(fragments[LVATabUtilities.viewPager.getCurrentItem()]);

            if (fragmentToRemove != null && fragmentToRemove.isAdded()) {

                try {
                    FragmentTransaction ft = fragments[LVATabUtilities.viewPager.getCurrentItem()] .getChildFragmentManager().beginTransaction();
                    // Uses a plain remove, not a back-stack pop, so any back-stack entry that
                    // added the screen stays recorded.
                    ft.remove(fragmentToRemove).commitAllowingStateLoss();

                } catch (Exception e) {

                }
            }
        }
    }

    public static void removeFragment(Fragment fragmentToRemove) {

        if (fragmentToRemove != null && fragmentToRemove.isAdded()) {

            if (LVATabUtilities.viewPager != null) {

                try {
                    // The removal goes through the current page's child manager, so the fragment
                    // must be a child of that page; exceptions are swallowed.
                    FragmentManager fragmentManager = fragments[LVATabUtilities.viewPager.getCurrentItem()] .getChildFragmentManager();
                    fragmentManager
                            .beginTransaction()
                            .remove(fragmentToRemove)
                            .commitAllowingStateLoss();
                } catch (Exception e) {

                }
            }
        }


    }

    public static void refreshFragment() {

        if (LVATabUtilities.viewPager != null) {
            // Returns early when the pager's index lies outside the array, such as before the
            // adapter has built it.
            if (fragments == null || LVATabUtilities.viewPager.getCurrentItem() >= fragments.length) return;

            Fragment currentFragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];


            if (currentFragment.isAdded()) {
                try {
                    // Unlike refreshFragment(Fragment), this detaches and reattaches through the
                    // activity's support fragment manager.
                    LVATabUtilities.mainActivity.getSupportFragmentManager().beginTransaction()
                            .detach(currentFragment)
                            .attach(currentFragment).commitAllowingStateLoss();
                } catch (Exception e) {

                }
            }
        }

    }

    public static int countFragments() {

        if (LVATabUtilities.viewPager != null) {
            // 0 means the page shows its root with nothing pushed; -1 means no pager exists yet.
            return fragments[LVATabUtilities.viewPager.getCurrentItem()].getChildFragmentManager().getBackStackEntryCount();
        } else {
            return -1;
        }
    }

    public static void back() {

        if (LVATabUtilities.viewPager != null) {

            FragmentManager fm = fragments[LVATabUtilities.viewPager.getCurrentItem()].getChildFragmentManager();

            // At the root there is nothing to pop, so the call is a no-op.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
        }

    }


    public static void back(Fragment fragment) {

        if (fragment != null) {
            FragmentManager fm = fragment.getChildFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
        }
    }

    public static View getCurrentViewFragment() {

        View v = null;

        if (LVATabUtilities.viewPager != null) {

            Fragment fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];

            // The page's root view, which is null before the view is created or after it is
            // destroyed.
            v = fragment.getView();
        }

        return v;

    }

    public static Fragment getRootFragmentCurrentIndex() {

        Fragment fragment = null;

        if (LVATabUtilities.viewPager != null) {

            fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
        }

        return fragment;
    }

    public static Fragment getTheTopFragment() {
        if (LVATabUtilities.viewPager != null) {
            Fragment fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
            if (fragment == null || !fragment.isAdded()) {
                return null;
            }
            // With no pushed screens the page itself is the top; otherwise the fragment now in its
            // root container is returned.
            if (fragment.getChildFragmentManager().getBackStackEntryCount() == 0) {
                return fragment;
            }
            return fragment.getChildFragmentManager().findFragmentById(fragment.getView().getId());
        }
        return null;
    }


    public static Fragment getCurrentFragment() {

        if (LVATabUtilities.viewPager != null) {

            Fragment fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
            if (fragment == null || !fragment.isAdded()) return null;
            // A page without its view, or whose root view has no id, cannot hold children, so no
            // current fragment is reported.
            if (fragment.getView() == null || fragment.getView().getId() == 0) {
                return null;
            }
            // This is the same lookup as getTheTopFragment, but guarded against a missing view or
            // root id.
            if (fragment.getChildFragmentManager().getBackStackEntryCount() == 0) {
                return fragment;
            }
            fragment = fragment.getChildFragmentManager().findFragmentById(fragment.getView().getId());
            return fragment;
        }

        return null;
    }

    public static Fragment findFragmentByTag(String tag) {

        Fragment fragment = null;

        if (LVATabUtilities.viewPager != null) {
            if (!fragments[LVATabUtilities.viewPager.getCurrentItem()].isAdded()) {
                return null;
            }
            FragmentManager fm = fragments[LVATabUtilities.viewPager.getCurrentItem()].getChildFragmentManager();
            // Tags are the animation strings passed to add, such as "OverflowTab".
            fragment = fm.findFragmentByTag(tag);
        }

        return fragment;
    }


    public static Fragment findFragmentByTag(Fragment parentFragment, String tag) {

        Fragment fragment = null;

        if (parentFragment != null && parentFragment.isAdded()) {

            FragmentManager fm = parentFragment.getChildFragmentManager();
            fragment = fm.findFragmentByTag(tag);
        }

        return fragment;
    }

    public static Fragment getCurrenFragmentBy(Fragment fragment) {

        Fragment currentFragment = null;

        if (fragment != null && fragment.isAdded()) {

            FragmentManager fm = fragment.getChildFragmentManager();

            if (fragment.getView () != null) {
                // Returns the child in the parent's root container, or null when there is none or
                // the parent has no view.
                currentFragment = fm.findFragmentById(fragment.getView().getId());
            }
        }

        return currentFragment;
    }

    public static void popToRootMoreTab() {
        // The overflow page lives in the last visible slot; the instanceof check below makes this
        // a no-op when that slot holds an ordinary tab.
        Fragment fragment = fragments[LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() - 1];
        if (fragment != null && fragment instanceof LVATabBarOverflowTab && fragment.isAdded()) {
            FragmentManager fm = fragment.getChildFragmentManager();
            int count = fm.getBackStackEntryCount();
            for (int i = 0; i < count; ++i) {
                FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(i);
                int backStackId = backEntry.getId();
                // Popping the oldest entry inclusively clears every screen pushed from the
                // overflow list, returning to the list itself.
                fm.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }
}
