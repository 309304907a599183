/*
 * Shows a list page for the tabs that do not fit along the bottom bar. An item click maps the list
 * position to the slot after the visible ones in TabLayoutNavigator.fragments. A locked tab opens
 * the full-screen login while the user is signed out; any other tab is pushed into the current
 * page with TabLayoutNavigator.add under the "OverflowTab" tag. A configuration change refreshes
 * the page's current fragment.
 */
package com.brideno.refactor.navigator;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brideno.core.AboutTab;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabBarOverflowTabAdapter;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.purchase_screen.FullScreenLoginFragment;
import com.brideno.helper.CheckoutApp;
import com.brideno.refactor.toolbar.BaseToolbarFragment;

public class LVATabBarOverflowTab extends BaseToolbarFragment {

    ListView listView;
    Tab tab;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("BRIDENO", "LVATabBarOverflowTab onCreateView");

        final View view = inflater.inflate(R.layout.bar_overflow_tab_fragment, container, false);

        listView = view.findViewById(R.id.list_view);

        LVATabBarOverflowTabAdapter adapter = new LVATabBarOverflowTabAdapter(getActivity());

        listView.setAdapter(adapter);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // Items show a translucent tint while pressed and no highlight in any other state.
        stateListDrawable.addState(new int[]{ android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor( "#111E1E1E")));
        stateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
        listView.setSelector(stateListDrawable);

        listView.setDivider(getResources().getDrawable(R.drawable.recyclerview_divider));
        listView.setDividerHeight( 1 );
        listView.setFooterDividersEnabled(true);

        // The cast drops the fraction, so a density of 2.75 becomes 2 and the padding below is 40
        // px sideways and 20 px vertically.
        int screenDensity = (int) LVATabUtilities.getScreenDensity();


        listView.setPadding( 20 * screenDensity, 10 * screenDensity, 20 * screenDensity, 10 * screenDensity );

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int clickedPosition, long id) {

                Log.e("BRIDENO", "Clicked " + clickedPosition + "!");

                try {

                    // Overflow items follow the tabs shown along the bottom
                    Fragment fragment = TabLayoutNavigator.fragments[LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() + clickedPosition];

                    if (fragment instanceof LVAFragment) {
                        String tabId = ((LVAFragment) fragment).getTabId();
                        if (isShowLoginScreen(tabId)) {
                            FullScreenNavigator.open(FullScreenLoginFragment.newInstanceBackToScreenWhenSuccessAPI(null), "LoginWithoutFadeIn");
                            return;
                        }
                    }

                    if (fragment instanceof AboutTab) {
                        ((AboutTab) fragment).setBottomMargin(true);
                        ((AboutTab) fragment).setParent(false);
                        // AboutTab also gets a bottom margin before it is pushed; both branches
                        // mark the fragment as a child screen with setParent(false).
                        TabLayoutNavigator.add(fragment, "OverflowTab");
                    } else {
                        if (fragment instanceof LVAFragment) {
                            ((LVAFragment) fragment).setParent(false);
                        }
                        TabLayoutNavigator.add(fragment, "OverflowTab");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        return view;
    }

    // Called on configuration changes such as rotation
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("BRIDENO", "LVATabBarOverflowTab Config Changed!");

        Fragment fragment = TabLayoutNavigator.getCurrentFragment();

        // Detaches and reattaches the shown fragment so its view is rebuilt for the new
        // configuration.
        TabLayoutNavigator.refreshFragment(fragment);
    }



    /**
     * True only when the user is signed out and the lock check for the tab id says it needs
     * sign-in; signed-in users always get false.
     */
    public boolean isShowLoginScreen(String tabId) {
        if (!CheckoutApp.loggedIn()) {
            return isLockedUntilSignInTab(tabId);
        }
        return false;
    }


    @Override
    public Tab getTab() {

        // Creates the tab once and caches it in the field; it is marked as a main tab.
        if (tab == null) {
            tab = new Tab();
            tab.setIsMainTab("1");
        }

        return tab;
    }

}
