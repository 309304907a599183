package com.brideno.refactor.navigator;

import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

/**
 * Static navigation over the whole app. Screens are stacked in the main activity's full-screen
 * container, above the tab pager, with their tag used both as the fragment tag and the back stack
 * name.
 */
public class FullScreenNavigator {

    /**
     * Null until MainActivity.onCreate sets mainActivity; every caller treats that as "do
     * nothing".
     */
    private static FragmentManager getFragmentManager() {
        if (LVATabUtilities.mainActivity == null) {
            return null;
        }
        return LVATabUtilities.mainActivity.getSupportFragmentManager();
    }

    /**
     * Opens a screen tagged with its class name.
     */
    public static void open(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        // Since the simple class name picks the animation, a class named "Login" gets the slide-up
        // animation.
        open(fragment, fragment.getClass().getSimpleName());
    }

    /**
     * Ignores null or already added fragments, and does nothing before the main activity exists.
     * The tag picks the enter animation.
     */
    public static void open(Fragment fragment, String tag) {
        FragmentManager fm = getFragmentManager();
        if (fragment == null || fragment.isAdded() || fm == null) {
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        // The tag must not be null: a switch on a null String throws NullPointerException before
        // the try below.
        switch (tag) {
            case "DetailsScreen":
            case "SearchView":
            case "Search":
                // The pop animations match the enter animations, so closing plays the same slide.
                ft.setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_down,
                        R.anim.slide_in_down, R.anim.slide_out_down);
                break;
            case "PurchaseScreen":
            case "Login":
                ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up,
                        R.anim.slide_in_down, R.anim.slide_out_down);
                break;
            // These tags open with no animation.
            case "PurchaseScreenWithoutFadeIn":
            case "LoginWithoutFadeIn":
            case "newInstanceNotBoardCast":
                break;
            default:
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_right);
                break;
        }

        try {
            // commitAllowingStateLoss lets this run after onSaveInstanceState, at the cost of
            // losing the transaction if state is restored.
            ft.add(R.id.full_screen_container, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the screen unless one with the same tag is already open.
     */
    public static void openSingleFragment(Fragment fragment, String tag) {
        FragmentManager fm = getFragmentManager();
        // Duplicates are detected by tag here; open alone only rejects the same instance when it
        // is already added.
        if (fm == null || fm.findFragmentByTag(tag) != null) {
            return;
        }
        open(fragment, tag);
    }

    /**
     * The request code goes into the LVAFragment result_code argument, so closing the screen
     * reports back to MainActivity.onActivityResult.
     */
    public static void openForResult(Fragment fragment, String tag, int requestCode) {
        if (fragment == null || fragment.isAdded()) {
            return;
        }
        // Existing arguments are kept and only RESULT_CODE is set. This happens even if open then
        // does nothing because there is no activity.
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        args.putInt(LVAFragment.RESULT_CODE, requestCode);
        fragment.setArguments(args);
        open(fragment, tag);
    }

    /**
     * Pops the top screen.
     */
    public static void back() {
        FragmentManager fm = getFragmentManager();
        // popBackStack is asynchronous, so countFragments does not drop until the pop has run.
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    /**
     * Pops every full-screen screen.
     */
    public static void backToRoot() {
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            // Popping the oldest entry inclusively empties the activity's whole back stack in one
            // step.
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Takes the screen off without popping the back stack: callers follow it with back(), which
     * pops the top entry.
     */
    public static void removeFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null || fragment == null || !fragment.isAdded()) {
            return;
        }
        try {
            // The removal is not added to the back stack, so the entry opened by open stays until
            // back() pops it.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detach then attach rebuilds the fragment's view.
     */
    public static void refreshFragment(Fragment fragment) {
        if (fragment != null && fragment.isAdded() && fragment.getFragmentManager() != null) {
            try {
                FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
                // With reordering allowed, the detach and attach could cancel each other out and
                // the view would not be rebuilt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ft.setReorderingAllowed(false);
                }
                ft.detach(fragment).attach(fragment).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The top full-screen screen, or null when none is open or it is not an LVAFragment.
     */
    public static LVAFragment getCurrentFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm == null || fm.getBackStackEntryCount() == 0) {
            return null;
        }
        // When several screens share the container, findFragmentById returns the most recently
        // added one.
        Fragment fragment = fm.findFragmentById(R.id.full_screen_container);
        return fragment instanceof LVAFragment ? (LVAFragment) fragment : null;
    }

    public static LVAFragment findFragmentByTag(String tag) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return null;
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        return fragment instanceof LVAFragment ? (LVAFragment) fragment : null;
    }

    public static boolean isTypeCurrentFragmentInstanceof(Class<?> type) {
        // isInstance(null) is false, so this is false when no screen is open.
        return type.isInstance(getCurrentFragment());
    }

    public static int countFragments() {
        FragmentManager fm = getFragmentManager();
        return fm == null ? 0 : fm.getBackStackEntryCount();
    }
}
