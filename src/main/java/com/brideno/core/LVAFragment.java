/*
 * Base fragment for the app's tab screens. It reads a tab id and a result code from its arguments
 * bundle. When its view is destroyed with a nonzero result code, it hands the whole bundle to the
 * main activity's onActivityResult. It reads shared static state from LVATabUtilities: the main
 * activity and the tab map. Subclasses override the boolean hooks, which all default to false
 * here.
 */
package com.brideno.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class LVAFragment extends Fragment {
    public static final String VIDEO_ID = "videoId";
    public static final String IS_PARENT = "isParent";
    public static final String TAB_ID = "tabId";
    public static final String TEAMPLATE_NAME = "template_name";
    /**
     * Not final, unlike the keys above, so onDestroyView reads the result code under whatever key
     * this field holds at that moment.
     */
    public static String RESULT_CODE = "result_code";

    /**
     * Written only through setParent; stays false until a caller sets it.
     */
    protected boolean isParent = false;


    /**
     * Gives "" when the fragment has no arguments, and null when the bundle exists but has no tab
     * id entry.
     */
    public String getTabId() {
        if (getArguments() != null)
            return getArguments().getString(TAB_ID);
        return "";
    }

    public void onDestroyView() {
        if (getArguments() != null) {
            // Bundle.getInt gives 0 for a missing key, so zero means there is no result to
            // deliver.
            int result_code = getArguments().getInt(RESULT_CODE);
            if (result_code != 0) {
                if (LVATabUtilities.mainActivity != null) {
                    Intent intent = new Intent();
                    intent.putExtras(getArguments());
                    // The result code goes in as the request code, and every argument entry
                    // travels as an intent extra; nothing is sent if mainActivity is null.
                    LVATabUtilities.mainActivity.onActivityResult(result_code, Activity.RESULT_OK, intent);
                }
            }
        }
        // The result is forwarded before the superclass tears the view down.
        super.onDestroyView();
    }

    public boolean isShowLoginScreen() {
        return false;
    }

    public void onDestroy() {
        Log.d("BRIDENO", "onDestroyView: ");
        super.onDestroy();
    }

    /**
     * False for a null or empty id and for a tab id missing from the shared tab map.
     */
    protected boolean isLockedUntilSignInTab(String tabId) {
        if (TextUtils.isEmpty(tabId))
            return false;

        Tab tab = LVATabUtilities.vidAppTabs.get(tabId);
        if (tab != null) {
            return tab.isLockedUntilSignInTab();
        }
        return false;
    }

    public void reloadReact() {
    }

    public boolean isFixScreenFragment() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes instead of recreating it.
        setRetainInstance(true);
        Log.d("BRIDENO", "onCreate: " + this.getClass().getName());
        // Any exception from hiding the keyboard is printed and swallowed, so fragment creation
        // always continues.
        try {
            LVATabUtilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public boolean isCollectionTab() {
        return false;
    }

    public boolean isReactFragment() {
        return false;
    }

    /**
     * Process android back button
     *
     * @return True, if you need to override default behavior onBack
     */
    public boolean onBackPressed() {
        return false;
    }


    public void setParent(boolean parent) {
        this.isParent = parent;
    }

    public boolean isParent() {
        return isParent;
    }
}
