/*
 * Sets up a toolbar view for one tab: it colors the toolbar and status bar, picks a title, shows
 * and tints only the buttons the tab asks for, and handles their clicks. The constructor stores
 * the view and tab, and setupToolbarView then does the visible work by calling the other setup
 * methods. Each setup method finds its child view by id and returns quietly when the layout lacks
 * it, so one toolbar layout can serve tabs with different buttons. Every button shares this
 * presenter as its click listener, and onClick dispatches on the view id. dispose clears both
 * fields, after which setupToolbarView does nothing.
 */
package com.brideno.refactor.toolbar;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.react.FilterTab;
import com.brideno.react.NotificationFragment;
import com.brideno.react.SearchReactFragment;
import com.brideno.refactor.customView.CollectionBottomSheet;
import com.brideno.refactor.font.FontHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;

public class ToolBarPresenter implements View.OnClickListener {

    private View toolbar;
    private Tab tab;

    /**
     * A null toolbar returns before the tab is stored as well, so both fields stay null and
     * setupToolbarView has no effect.
     */
    public ToolBarPresenter(View toolbar, Tab tab) {
        if (toolbar == null) {
            return;
        }
        this.toolbar = toolbar;
        this.toolbar.setVisibility(View.VISIBLE);
        this.tab = tab;
    }

    public void setupToolbarView() {
        if (toolbar == null || tab == null) {
            return;
        }

        // Colors are applied before any title or button is chosen, so they apply whichever branch
        // runs below.
        setupToolbar();
        String titleText = "";
        // A main tab's title is chosen in this order: the tab's own nav-bar text, then the
        // app-wide NavBarTitleImage property, then the app-wide NavBarTitleText property, then the
        // tab name. For example, empty tab text and an image property of "logo.png" lead to
        // setupTitleImage.
        if (tab.isMainTab()) {
            titleText = tab.getNavBarTitleText();
            if (!TextUtils.isEmpty(titleText)) {
                setupNavBarText(titleText);
            } else {
                titleText = LVATabUtilities.appProperties
                        .get("NavBarTitleImage");
                if (!TextUtils.isEmpty(titleText)) {
                    setupTitleImage(titleText);
                } else {
                    titleText = LVATabUtilities.appProperties
                            .get("NavBarTitleText");
                    if (!TextUtils.isEmpty(titleText)) {
                        setupTitleToolbar(titleText);
                    } else {
                        setupTitleToolbar(tab.getName());
                    }
                }
            }

            // Main tabs placed within the bottom icon bar get the drawer button, and later
            // positions get a back button. For example, with a maximum of 5, position 5 shows the
            // hamburger and position 6 shows back.
            if (tab.getIntPosition() <= LVAConstants
                    .getMaxNumberOfTabIconsDisplaydAlongBottom()) {
                setupHamburgerButton();
            } else {
                setupBackButton();
            }
        } else {
            // A non-main tab always shows its name centered with a back button, and it ignores the
            // nav-bar properties.
            titleText = tab.getName();
            setupTitleToolbar(titleText);
            setupBackButton();
        }

        // Search and the more-options menu also need the tab to have children, while filter and
        // notification depend only on their own flags.
        if (tab.hasChildren() && tab.displaySearch()) {
            setupSearch();
        }

        if (tab.displayFilter()) {
            setUpFilterButton();
        }

        if (tab.hasChildren() && tab.shouldShowMoreOptions()) {
            setupMoreButton();
        }

        if (tab.displayNotification()) {
            setupNotification();
        }
    }

    /**
     * Differs from setupTitleToolbar only in layout: the text is start-aligned with font style 1,
     * not centered with style 4.
     */
    public void setupNavBarText(String text) {
        TextView textView = toolbar.findViewById(R.id.title_text);
        if (textView == null) {
            return;
        }
        textView.setTextColor(GetPropertiesApp.getNavBarHighlight());
        textView.setText(text);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        FontHandler.setupFont(textView, 1);
        textView.setVisibility(View.VISIBLE);
    }

    public void setupTitleToolbar(String title) {
        TextView textView = toolbar.findViewById(R.id.title_text);
        if (textView == null) {
            return;
        }
        textView.setTextColor(GetPropertiesApp.getNavBarHighlight());
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        FontHandler.setupFont(textView, 4);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * The status bar gets the same color as the toolbar background so the two read as one bar.
     */
    public void setupToolbar() {
        int color = GetPropertiesApp.getBackgroundNavBar();
        LVATabUtilities.setStatusBarColor(LVATabUtilities.mainActivity, color);
        toolbar.setBackgroundColor(color);
        toolbar.requestLayout();
    }

    public void setupHamburgerButton() {
        ImageButton hamburger = toolbar.findViewById(R.id.menu_button);
        if (hamburger == null) {
            return;
        }
        hamburger.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        hamburger.setOnClickListener(this);
        hamburger.setVisibility(View.VISIBLE);
    }

    private void setupListModeCalendar(Toolbar toolbar) {
        ImageButton imageButton = toolbar.findViewById(R.id.schedule_list);
        if (imageButton == null) {
            return;
        }
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        imageButton.setOnClickListener(this);
    }

    public void setupBackButton() {
        ImageButton back = toolbar.findViewById(R.id.back_button);
        if (back == null) {
            return;
        }
        back.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
    }

    public void setupMoreButton() {
        ImageView more = toolbar.findViewById(R.id.menu);
        if (more == null) {
            return;
        }
        more.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        more.setOnClickListener(this);
        more.setVisibility(View.VISIBLE);

    }

    public void setupSearch() {
        // This id comes from a different resource class than the other buttons, and onClick
        // matches on that same id.
        ImageButton search = toolbar.findViewById(com.rnfs.R.id.search_button);
        if (search == null) {
            return;
        }
        search.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        search.setOnClickListener(this);
        search.setVisibility(View.VISIBLE);
    }

    public void setupTitleImage(String image) {
        ImageView titleImage = toolbar.findViewById(R.id.title_image);
        if (titleImage == null) {
            return;
        }
        // An empty name hides the image view instead of leaving a stale image visible.
        if (!TextUtils.isEmpty(image)) {
            titleImage.setVisibility(View.VISIBLE);
            // For this one data source, Glide loads the app-wide NavBarTitleImage property
            // directly and does not use the image argument. Other sources resolve a bundled
            // drawable by name.
            if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                Glide
                        .with(LVATabUtilities.context)
                        .load(LVATabUtilities.appProperties
                                .get("NavBarTitleImage"))
                        .fitCenter().into(titleImage);
            } else {
                // Only the text before the first dot is used as the drawable name, so "logo.png"
                // looks up "logo" and "my.logo.png" looks up "my".
                String nameImg[] = image.split("\\.");
                int resourceId = LVATabUtilities.mainActivity.getResources().getIdentifier(
                        nameImg[0], "drawable", LVATabUtilities.context.getPackageName());
                Glide.with(LVATabUtilities.context).load(resourceId).into(titleImage);
            }
        } else {
            titleImage.setVisibility(View.GONE);
        }
    }

    private void setUpFilterButton() {
        ImageView filterButton = toolbar.findViewById(R.id.filter_button);

        if (filterButton == null) {
            return;
        }
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        filterButton.setOnClickListener(this);

    }

    private void setupNotification() {
        ImageView imNotif = toolbar.findViewById(R.id.notifi);

        if (imNotif == null) {
            return;
        }
        imNotif.setVisibility(View.VISIBLE);
        imNotif.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        imNotif.setOnClickListener(this);
    }

    private void setupExpandIcon(Toolbar toolbar) {
        ImageButton imExpand = toolbar.findViewById(R.id.im_expand);
        if (imExpand == null) {
            return;
        }
        imExpand.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        imExpand.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks dispatch by view id, so each button must have been given this presenter as its
        // listener by its setup method.
        switch (v.getId()) {
            case R.id.im_expand:
                LVATabUtilities.mainActivity.onBackPressed();
                break;
            case R.id.back_button:
                LVATabUtilities.mainActivity.onBackPressed();
                break;
            case R.id.notifi:
                FullScreenNavigator.open(new NotificationFragment(), "Notification");
                break;
            // The keyboard is hidden first so it does not stay on screen over the opened drawer.
            case R.id.menu_button:
                LVATabUtilities.hideKeyboard();
                LVATabUtilities.mainActivity.openDrawerLayout();
                break;
            case R.id.menu:
                // The tab is checked because a click can arrive after dispose has cleared it. In
                // that case the menu click does nothing.
                if (tab != null) {
                    CollectionBottomSheet collectionBottomSheet =
                            CollectionBottomSheet.instanceCollectionSheet(tab.getTabId());
                    collectionBottomSheet
                            .show(LVATabUtilities.mainActivity.getSupportFragmentManager(),
                                    "CollectionBottomSheet");
                }
                break;
            case R.id.filter_button:
                if (tab != null) {
                    // The filter screen gets the tab's FilterViewTemplate property. Without a tab,
                    // it opens with an empty template and no tab.
                    Fragment filterFragment = FilterTab.newInstanceFullScreen
                            (tab.getProperties().get("FilterViewTemplate"), tab);
                    FullScreenNavigator.open(filterFragment,"FilterScreen");
                } else {
                    Fragment filterFragment = FilterTab.newInstanceFullScreen
                            ("", null);
                    FullScreenNavigator.open(filterFragment,"FilterScreen");
                }

                break;
            case com.rnfs.R.id.search_button:
                FullScreenNavigator.open(SearchReactFragment.newInstance(),"Search");
                break;

        }
    }

    /**
     * Only the references are dropped. Listeners already set on the buttons stay, so later clicks
     * still reach onClick.
     */
    public void dispose() {
        toolbar = null;
        tab = null;
    }
}
