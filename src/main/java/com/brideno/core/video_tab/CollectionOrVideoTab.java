/*
 * Shows one tab's content, looked up by its tabId argument in LVATabUtilities.vidAppTabs, either
 * as a collection-details screen or as a plain list or grid inside mainLinearLayout. The details
 * screen has a header image, an inner tab strip and a description web view; the template name
 * chooses which of the two layouts is used. onCreateView picks the layout and, when the tab's
 * items are not loaded yet, starts a background thread that polls once a second and then builds
 * the list on the UI thread or rebuilds the fragment. setUpGridView assembles the item list, may
 * wait for sub-category replies through loadDataTabHorizontalScroll, and hands the list to an
 * adapter made by CollectionOrVideoAdapterFactory. A broadcast receiver, registered in
 * onCreateView once the tab is found and removed in onDestroyView, refreshes the list when videos
 * are unlocked, and a nested AsyncTask streams a video file into app storage.
 */
package com.brideno.core.video_tab;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.brideno.config.TabConfig;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.IntegrationYouTube;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVADetailsViewWebClient;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.details_video.views.LVATabLayout;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.DividerItemDecoration;
import com.brideno.helper.EditContentHtmlSpannableString;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.Helper;
import com.brideno.refactor.adapter.CollectionOrVideoAdapterFactory;
import com.brideno.refactor.customView.OnlyDisplayPurchasedContentWithNoItemView;
import com.brideno.refactor.download.video.VideoHelper;
import com.brideno.refactor.font.FontHandler;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.refactor.tab.ui.CollectionDetailTab;
import com.brideno.refactor.tablet.UtilityTablet;
import com.brideno.refactor.toolbar.BaseToolbarFragment;
import com.brideno.refactor.webview.FormatFontContentWeb;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Views are bound on one of two paths: recyclerVideo, webViewAbout and the other detail views only
 * by setupCollectionDetailsLayout, and mainLinearLayout and recyclerView only by the list path, so
 * each group stays null while the other path is in use.
 */
public class CollectionOrVideoTab extends BaseToolbarFragment {

    /**
     * Set to 18 in onCreateView and used there only to derive roundButtonWidth.
     */
    protected int labelFontSize;
    /**
     * Pixel width handed to the adapter factory; with a screen density of 2.0 it is 30 * 2 = 60
     * for the small-thumbnail template and 2 * 18 * 2 = 72 for every other template.
     */
    protected int roundButtonWidth;

    /**
     * Minimum time in milliseconds between two clicks that isClickableValid accepts.
     */
    private static final long CLICK_TIME_INTERVAL = 2000;

    /**
     * Static, so it is shared by every instance of this fragment; cancelVideoDownload scans it and
     * cancels each task whose videoId matches.
     */
    static ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();

    /**
     * Backs both the adapter and the span-size lookups, which read the field at call time. It is
     * reassigned by setupCollectionDetailsLayout, loadingDataTab and setUpGridView, and replaced
     * by the result of Helper.removeInValidTab just before it is given to the adapter.
     * DownloadTask indexes into it by position.
     */
    private List<TabItem> tabItems;

    private LinearLayout mainLinearLayout;
    protected RecyclerView recyclerVideo;
    public String templateId;

    protected BaseAdapter adapter;
    protected AppBarLayout appBarLayout;
    protected TextView tx_no_video;
    private NestedScrollView scrollWebView;
    private WebView webViewAbout;
    private LVATabLayout tabInside;
    private FrameLayout layoutCollectionDetails;
    private ImageView imgTabThumbnail;
    private RecyclerView recyclerView;
    /**
     * Column count from UtilityTablet, raised for grid templates; it is also the span that a
     * section header takes in the grid.
     */
    private int column;
    /**
     * While false, download progress updates make the title and running-time labels transparent.
     */
    private boolean isItem3 = false;
    /**
     * Set by onCreateView for a main tab named downloads; setUserVisibleHint then reattaches the
     * fragment each time it becomes visible.
     */
    private boolean isDownloadsTab = false;

    /**
     * -1 means no position was supplied; onCreateView derives one from the navigator only while
     * the value is still -1.
     */
    private int tabPosition = -1;
    /**
     * Starts at creation time, so isClickableValid also rejects clicks in the first two seconds
     * after the fragment is created.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * Created once and kept, so registerUnlockOrLockVideos and unregisterUnlockOrLockVideos both
     * act on the same receiver instance.
     */
    private UnlockOrLockVideos notificationUnlockVideos;

    /**
     * Returns null for a null tab; otherwise the fragment is created as a non-parent with
     * tabPosition -1, so onCreateView works the position out itself.
     */
    public static LVAFragment newInstance(Tab tab) {
        if (tab != null) {
            return newInstance(tab, false, -1);
        }

        return null;
    }

    /**
     * Resolves the tab through the item's child id; when the map has no such tab the result is
     * null rather than a fragment.
     */
    public static LVAFragment newInstance(TabItem tabItem) {
        Tab tab = LVATabUtilities.vidAppTabs.get(tabItem.getChildId());
        if (tab != null) {
            return newInstance(tab, false, -1);
        }
        return null;
    }

    /**
     * The template name is stored only when the returned fragment already has an arguments bundle,
     * and getTemplateName then prefers it over the tab's own template.
     */
    public static LVAFragment newInstance(Tab tab, String templateName) {
        LVAFragment fragment = newInstance(tab, false, -1);
        if (fragment != null && fragment.getArguments() != null) {
            fragment.getArguments().putString("template_name", templateName);
        }

        return fragment;
    }

    /**
     * Same as the Tab variant, but it returns null when the child tab cannot be found.
     */
    public static LVAFragment newInstance(TabItem tabItem, String templateName) {
        LVAFragment fragment = newInstance(tabItem);
        if (fragment != null && fragment.getArguments() != null) {
            fragment.getArguments().putString("template_name", templateName);
        }

        return fragment;
    }

    /**
     * Collection-detail tabs are handed to CollectionDetailTab entirely, so isParent and
     * tabPosition are not applied to them. Only tabId goes into the arguments; isParent and
     * tabPosition live in fields, and of the two only isParent is written back by
     * onSaveInstanceState.
     */
    public static LVAFragment newInstance(Tab tab, boolean isParent, int tabPosition) {
        if (tab.isCollectionDetailTab()) {
            return CollectionDetailTab.newInstance(tab.getTabId());
        }

        CollectionOrVideoTab tabFragment = new CollectionOrVideoTab();
        Bundle extras = new Bundle();
        extras.putString("tabId", tab.getTabId());
        tabFragment.setParent(isParent);
        tabFragment.setTabPosition(tabPosition);
        tabFragment.setArguments(extras);
        return tabFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup gridViewTab;
        String tabId = "";
        if (savedInstanceState != null) {
            tabId = savedInstanceState.getString("tabId");
            // A fragment that was made a parent keeps that; one whose field defaulted to false
            // takes the saved value.
            if (!isParent) {
                isParent = savedInstanceState.getBoolean("isParent", false);
            }
        } else {
            tabId = getTabId();
        }

        Log.e("BRIDENO", "CollectionOrVideoTab onCreateView TabId - " + tabId);

        final Tab tab = LVATabUtilities.vidAppTabs.get(tabId);

        if (tab == null) {
            return inflater.inflate(R.layout.layout_collection_video, container, false);
        }

        // Called on every onCreateView that finds its tab; onDestroyView unregisters the receiver
        // again.
        registerUnlockOrLockVideos();

        // set tabPosition for navigate fragments inside pager view, the tab is
        // inside
        if (tabPosition == -1 && !TabLayoutNavigator.isNullFragments()) {
            int position;
            if (!(TabLayoutNavigator.getLengthFragments() > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom())) {
                position = tab.getIntPosition();
                tabPosition = position;
            } else {
                try {
                    position = Integer.parseInt(tab.getPosition());
                } catch (Exception e) {
                    // Any parse failure, including a null position, falls back to the pager's
                    // current item.
                    position = LVATabUtilities.viewPager.getCurrentItem();
                }
                if (position < LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) {
                    // Positions below the bottom-bar limit are shifted down by one.
                    tabPosition = position - 1;
                } else {
                    tabPosition = position;
                }
            }
        }

        // The small-thumbnail template gets a fixed 30 dp button, and every other template gets
        // twice this label size in dp.
        labelFontSize = 18;
        if (getTemplateName(tab).equals("Videos (Small Thumbnails)")) {
            roundButtonWidth = (int) (30 * LVATabUtilities.getScreenDensity());
        } else {
            roundButtonWidth = (int) (2 * labelFontSize * LVATabUtilities.getScreenDensity());
        }

        // setup layout for collection details
        if (getTemplateName(tab).equals("Videos (Collection Details Large Thumbnail No Button)") ||
                getTemplateName(tab).equals("Videos (Collection Details Large Thumbnail With Button)") ||
                getTemplateName(tab).equals("Videos (Collection Details Small Thumbnail)") ||
                getTemplateName(tab).equals("Videos (Collection Details Horizontal Scroll)")) {
            gridViewTab = (ViewGroup) inflater.inflate(R.layout.layout_collection_details, container, false);
            setupCollectionDetailsLayout(gridViewTab, tab);
            return gridViewTab;
        }

        // Every other template shares the list layout, whose mainLinearLayout receives either a
        // spinner or the built RecyclerView.
        gridViewTab = (ViewGroup) inflater.inflate(R.layout.layout_collection_video, container, false);
        mainLinearLayout = gridViewTab.findViewById(R.id.mainLinearLayout);

        // Horizontal scroll goes through its own wait logic. The downloads tab is built at once
        // from the downloaded videos. Everything else waits for its items in loadingDataTab.
        if (getTemplateName(tab).equals("Videos (Horizontal Scroll)")) {
            loadDataHorizontal(tab);
        } else if (tab.getIsMainTab() && tab.getName().toLowerCase().equals("downloads")) {
            isDownloadsTab = true;
            setUpGridView(tab);
        } else {
            loadingDataTab(gridViewTab, tab);
        }

        return gridViewTab;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webViewAbout != null) {
            webViewAbout.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webViewAbout != null) {
            webViewAbout.onResume();
        }
    }

    /**
     * Returns whether setUpGridView may build the list now. Only a horizontal-scroll template
     * under the global "Pivotshare" data source can return false, and only on a call that sends
     * requests. For example, with three sub-tabs of which two have no items, countLoadData becomes
     * 2 and the method returns false; after the second reply setUpGridView runs again, and that
     * call falls through to the bottom because subCategoriesRequested is true.
     */
    public boolean loadDataTabHorizontalScroll(final Tab tab) {
        boolean isLoadDataHorizontalScroll = getTemplateName(tab).equals("Videos (Horizontal Scroll)");
        if (isLoadDataHorizontalScroll && LVATabUtilities.getDataSource().equals("Pivotshare") && !subCategoriesRequested) {
            List<String> listSubCategories = new ArrayList<>();
            List<TabItem> items = tab.getItemList();


            // Sub-tabs missing from the map, and sub-tabs that already have items, are left out of
            // the request list.
            for (final TabItem tabItem : items) {
                final Tab subtab = LVATabUtilities.vidAppTabs.get(tabItem.getChildId());
                if (subtab == null)
                    continue;

                List<TabItem> subTabItems = subtab.getItemList();

                if (subTabItems != null && subTabItems.size() != 0) {
                    continue;
                }

                listSubCategories.add(subtab.getTabId());
            }

            // The counter is decremented in both success and fail, so the grid is built exactly
            // once after the last reply, whatever the outcome; that build asks for nothing again.
            countLoadData = listSubCategories.size();
            // With nothing to request the flag stays false and the method returns true below, so
            // the list is built at once.
            subCategoriesRequested = countLoadData > 0;
            for (String categoryId : listSubCategories) {
                // need load list description
                IntegrationPivotshare.getCategoryMedia(categoryId, new IntegrationPivotshare.ListenerResponse() {
                    @Override
                    public void success(String data) {
                        countLoadData--;
                        if (countLoadData == 0) {
                            setUpGridView(tab);
                        }
                    }

                    @Override
                    public void fail(String error) {
                        countLoadData--;
                        if (countLoadData == 0) {
                            setUpGridView(tab);
                        }
                    }
                });
            }

            // False while replies are pending, which makes setUpGridView show the loading icon in
            // place of the list.
            return listSubCategories.size() == 0;
        }

        // Non-horizontal templates and non-Pivotshare sources never wait for sub-category data,
        // nor does the build after the replies; the next build asks again for what is missing.
        subCategoriesRequested = false;
        return true;
    }

    /**
     * Number of sub-category replies still outstanding; each reply, success or failure, decrements
     * it.
     */
    public int countLoadData;
    /**
     * True from the moment requests are sent until the next build that follows the last reply.
     */
    private boolean subCategoriesRequested;

    /**
     * Builds the list at once when every item is loaded. Otherwise it shows a spinner, asks for
     * missing collection or author media when the tab still waits for videos, and polls once a
     * second for up to 60 tries, about a minute. On success the list is built on the UI thread
     * through the main activity; after 60 failed tries an error dialog is shown at most once per
     * app run.
     */
    public void loadingDataTab(final ViewGroup gridViewTab, final Tab tab) {
        if (isAllTabItemsAreLoaded(tab)) {
            setUpGridView(tab);
        } else {
            // Holds the tab's partial list while the wait runs.
            tabItems = tab.getItemList();
            emptyFrameWithLoadingIcon();
            if (tab.isPivotshareTabWithVideosStillToBeLoaded()) {
                Log.e("BRIDENO", "This is a Pivotshare tab with items still to be loaded!");
                Log.e("BRIDENO", "" + tab.getDataSource());
                Log.e("BRIDENO", "" + tab.getPivotshareType());
                // request the items that are still missing
                if (tab.getDataSource().equals("Pivotshare") && tab.getPivotshareType().equals("collection"))
                    IntegrationPivotshare.getCollectionMedia(tab.getTabId());

                if (tab.getDataSource().equals("Pivotshare") && tab.getPivotshareType().equals("author")) {
                    IntegrationPivotshare.getAuthorMedia(tab.getTabId());
                }
            }
            // Polls on a worker thread so the UI thread is not blocked while waiting for the
            // items.
            Thread waitForVideosToLoad = new Thread() {
                public void run() {
                    int i = 0;
                    // An interrupted sleep is only logged and still counts as one of the 60 tries.
                    while (!isAllTabItemsAreLoaded(tab)) {
                        if (i >= 60) {
                            break;
                        }
                        Log.e("BRIDENO", "All videos have not yet been loaded!");
                        try {
                            Log.d("BRIDENO", "Sleeping...");
                            sleep(1000);
                        } catch (Exception e) {
                            Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
                        }
                        i++;
                    }

                    // The fragment may have been removed during the wait, in which case no UI work
                    // is done.
                    if (!isAdded()) {
                        return;
                    }

                    if (isAllTabItemsAreLoaded(tab)) {
                        Log.e("BRIDENO", "All videos have been loaded! Show data to UI.");
                        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                setUpGridView(tab);
                            }
                        });
                    } else if (i >= 60) {
                        // A static flag, so a single timeout dialog is shared by every tab.
                        if (!LVATabUtilities.videoLoadingErrorAlreadyDisplayed) {
                            Log.e("BRIDENO", "ERROR - VIdeos were not loaded after " + 60 + " retries.");
                            LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The dialog is shown only while the activity exists, is not
                                    // finishing and has status PLAY.
                                    if (LVATabUtilities.mainActivity != null && !LVATabUtilities.mainActivity.isFinishing() && LVATabUtilities.mainActivity.status == MainActivity.Status.PLAY) {
                                        new AlertDialog.Builder(LVATabUtilities.mainActivity,
                                                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                                .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity
                                                        .getString(R.string.we_could_not_load_your_video)))
                                                .setMessage(
                                                        LVATabUtilities
                                                                .getLocalizedString(LVATabUtilities
                                                                        .mainActivity.getString(R.string.check_connection_and_try_again)))
                                                .setNegativeButton(
                                                        LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity
                                                                .getString(R.string.ok)),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                                // Do nothing.
                                                            }
                                                        })
                                                .show();
                                    }
                                }
                            });
                            // Set right after the dialog is posted, whether or not its conditions
                            // hold, so later timeouts in any tab show nothing.
                            LVATabUtilities.videoLoadingErrorAlreadyDisplayed = true;
                        }
                    }
                }
            };

            waitForVideosToLoad.start();
        }
    }

    /**
     * The choice of check follows the global data source, not the tab's own: "Pivotshare" uses
     * allVideosAreLoaded and any other source uses isAllVideosAreLoaded.
     */
    private boolean isAllTabItemsAreLoaded(Tab tab) {
        return LVATabUtilities.getDataSource().equals("Pivotshare")
                ? tab.allVideosAreLoaded()
                : tab.isAllVideosAreLoaded();
    }

    /**
     * Handles three cases: items and YouTube information both loaded means an immediate build;
     * items loaded but YouTube information missing means a polling thread that then builds the
     * list; items missing means a polling thread that then refreshes the whole fragment.
     */
    public void loadDataHorizontal(final Tab tab) {
        if (isAllTabItemsAreLoaded(tab)) {
            if (tab.allYouTubeInformationIsLoaded()) {
                setUpGridView(tab);
            } else {
                Thread waitForVideosToLoad = new Thread() {
                    public void run() {
                        // No retry cap here, unlike loadingDataTab; the thread polls until the
                        // YouTube information arrives or the fragment leaves its activity.
                        while (isAdded() && !tab.allYouTubeInformationIsLoaded()) {
                            try {
                                Log.e("BRIDENO", "Still looping...");
                                sleep(1000);
                                // For the "VidApp" source each poll asks IntegrationYouTube to
                                // load durations and titles again.
                                if (tab.getDataSource().equals("VidApp")) {
                                    IntegrationYouTube.loadDurationsAndTitles();
                                }
                            } catch (Exception e) {
                                Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
                            }
                        }

                        if (!isAdded()) {
                            return;
                        }

                        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                setUpGridView(tab);
                            }
                        });
                    }
                };

                waitForVideosToLoad.start();
                // The spinner is added after the thread starts; the later build removes it through
                // removeAllViews in setUpGridView.
                emptyFrameWithLoadingIcon();
            }
        } else {
            Thread waitForVideosToLoad = new Thread() {
                public void run() {
                    // No retry cap either; once items are loaded the whole fragment is rebuilt,
                    // unless it was detached meanwhile, which also ends the polling.
                    while (isAdded() && !isAllTabItemsAreLoaded(tab)) {
                        try {
                            sleep(1000);
                        } catch (Exception e) {
                            Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
                        }
                    }
                    if (isAdded()) {
                        TabLayoutNavigator.refreshFragment(CollectionOrVideoTab.this);
                    }
                }
            };

            waitForVideosToLoad.start();
            emptyFrameWithLoadingIcon();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("tabId", getTabId());
        outState.putBoolean("isParent", isParent);
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds the detail views and then either shows the purchased-only placeholder and stops, or
     * builds everything in turn. That means the inner tab strip, the header image, the description
     * web view, a layout manager and the adapter. The adapter receives the filtered items at the
     * end, after it is attached to recyclerVideo.
     */
    private void setupCollectionDetailsLayout(ViewGroup gridViewTab, final Tab tab) {
        layoutCollectionDetails = gridViewTab.findViewById(R.id.layout_collection_details);
        scrollWebView = gridViewTab.findViewById(R.id.scroll_web_view);
        webViewAbout = gridViewTab.findViewById(R.id.web_about);
        tabInside = gridViewTab.findViewById(R.id.tab_inside);
        appBarLayout = gridViewTab.findViewById(R.id.app_bar_layout);
        recyclerVideo = gridViewTab.findViewById(R.id.rv_video);
        imgTabThumbnail = gridViewTab.findViewById(R.id.img_tab_thumbnail);
        tx_no_video = gridViewTab.findViewById(R.id.tx_no_video_available);

        appBarLayout.setBackgroundColor(GetPropertiesApp.getColorScheme());
        tx_no_video.setTextColor(GetPropertiesApp.getColorText());

        // The emptiness checks below use this unfiltered list, before Helper.removeInValidTab runs
        // at the end.
        tabItems = tab.getItemList();
        // A purchased-only tab with no items shows only the placeholder. The web view, inner tabs
        // and adapter are never set up, so adapter stays null, and updateAdapter checks for that.
        if (tabItems.size() == 0 && tab != null && tab.isOnlyDisplayPurchasedContent()) {
            OnlyDisplayPurchasedContentWithNoItemView view = new OnlyDisplayPurchasedContentWithNoItemView(getContext());
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            layoutCollectionDetails.addView(view);
            return;
        }

        // An empty list that is not purchased-only shows the no-video text, but setup continues so
        // the about tab still works.
        if (tabItems.size() == 0) {
            recyclerVideo.setVisibility(View.GONE);
            tx_no_video.setVisibility(View.VISIBLE);
        }

        // init tab
        TabLayout.Tab collectionOrVideosTab = tabInside.newTab();
        // Items only, or items together with video, use the collections label; video only uses the
        // video label; neither uses the localized videos label.
        if (tab.isItems() && !tab.isContainVideo()) {
            collectionOrVideosTab.setText(Utilities.getCollectionsScreenCollectionsLabel());
        } else if (!tab.isItems() && tab.isContainVideo()) {
            collectionOrVideosTab.setText(Utilities.getCollectionsScreenVideoLabel());
        } else if (tab.isItems() && tab.isContainVideo()) {
            collectionOrVideosTab.setText(Utilities.getCollectionsScreenCollectionsLabel());
        } else {
            collectionOrVideosTab.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity
                    .getString(R.string.videos_label)));
        }

        TabLayout.Tab aboutTab = tabInside.newTab();
        aboutTab.setText(Utilities.getCollectionsScreenAboutLabel());

        tabInside.addTab(collectionOrVideosTab);
        // Without a description there is only one inner tab, so the strip is hidden.
        if (!TextUtils.isEmpty(tab.getDescription())) {
            tabInside.addTab(aboutTab);
        } else {
            tabInside.setVisibility(View.GONE);
        }

        // Selected before the listener is added, so onTabSelected does not run for this first
        // selection and the visibility set above stays in place.
        if (tabInside.getTabAt(0) != null) {
            tabInside.getTabAt(0).select();
        }

        tabInside.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == null) return;

                // Position 0 shows the list or the no-video text according to the current tabItems
                // size; position 1 shows only the description web view.
                switch (tab.getPosition()) {
                    case 0:
                        if (tabItems.size() != 0) {
                            recyclerVideo.setVisibility(View.VISIBLE);
                            tx_no_video.setVisibility(View.GONE);
                        } else {
                            recyclerVideo.setVisibility(View.GONE);
                            tx_no_video.setVisibility(View.VISIBLE);
                        }

                        webViewAbout.setVisibility(View.GONE);
                        scrollWebView.setVisibility(View.GONE);

                        break;
                    case 1:
                        tx_no_video.setVisibility(View.GONE);
                        recyclerVideo.setVisibility(View.GONE);
                        scrollWebView.setVisibility(View.VISIBLE);
                        webViewAbout.setVisibility(View.VISIBLE);

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // An empty thumbnail path hides the header image, and the app bar then keeps no minimum
        // height.
        String imageToDisplayPath = tab.getThumbnailURI("medium");

        if (!imageToDisplayPath.isEmpty()) {
            int[] size = LVATabUtilities.getScreenSize();

            // The minimum height is 9/16 of the first screen dimension, for example 1080 * 9 / 16
            // = 607 in integer arithmetic.
            int minHeight = size[0] * 9 / 16;

            appBarLayout.setMinimumHeight(minHeight);

            Glide.with(LVATabUtilities.context)
                    .load(imageToDisplayPath)
                    .fitCenter()
                    .into(imgTabThumbnail);
        } else {
            imgTabThumbnail.setVisibility(View.GONE);
        }

        // setup data for webview
        LVADetailsViewWebClient LVAWeb = new LVADetailsViewWebClient();
        LVAWeb.setActivity(LVATabUtilities.mainActivity);

        // The description is linkified for web URLs; an empty description is replaced by the text
        // "No description." before it is turned into HTML.
        String sourceString = tab.getDescription();
        SpannableString span = new SpannableString(sourceString);
        Linkify.addLinks(span, Linkify.WEB_URLS);

        if (sourceString.equals("")) {
            sourceString = "No description.";
            span = new SpannableString(sourceString);
        }

        webViewAbout.setWebViewClient(LVAWeb);
        // Text that already names a font family is formatted by FormatFontContentWeb with the
        // shared color; any other text is wrapped into HTML with the body font at size 16.
        if (FormatFontContentWeb.isFontFamily(span.toString())) {
            FormatFontContentWeb mFormatFontContent = new FormatFontContentWeb(getActivity().getApplicationContext());

            String formattedContent = mFormatFontContent.formatFontContentWeb(span.toString(), EditContentHtmlSpannableString.color);
            webViewAbout.loadDataWithBaseURL("http://app.example", formattedContent, "text/html", "UTF-8", null);
        } else {
            //Custom font for body webView
            String custom_font = FontHandler.getStringPathBody1();
            //Convert to html to pass HTML into webviews
            String customHTML = EditContentHtmlSpannableString.finalHtml(span.toString(), custom_font, 16, EditContentHtmlSpannableString.color);

            webViewAbout.loadDataWithBaseURL("http://app.example", customHTML, "text/html", "UTF-8", null);
        }
        webViewAbout.setWebViewClient(LVAWeb);
        webViewAbout.setBackgroundColor(GetPropertiesApp.getColorScheme());
        // Caching is turned off, so the description page is loaded fresh and not served from the
        // web view cache.
        webViewAbout.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewAbout.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webViewAbout.setVerticalScrollBarEnabled(false);

        // set background
        layoutCollectionDetails.setBackgroundColor(GetPropertiesApp.getColorScheme());
        recyclerVideo.setBackgroundColor(GetPropertiesApp.getColorScheme());

        LayoutInflater inflaterLocal = (LayoutInflater) LVATabUtilities.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initAdapter(inflaterLocal, tab);

        // For grid templates a count below 2 is doubled and any other count gains one, so 1
        // becomes 2 and 3 becomes 4.
        column = UtilityTablet.calculateNumberOfColumns(getResources());

        // grid layouts get extra columns
        if (TabConfig.isGridLayoutDisplay(tab.getTemplateName())) {
            if (column < 2) {
                column = column * 2;
            } else {
                column = column + 1;
            }
        }

        // A grid manager is used only with more than one column and only for templates other than
        // the two horizontal-scroll ones and the carousel; otherwise a vertical linear manager is
        // used.
        if (column > 1 && !getTemplateName(tab).equals("Videos (Horizontal Scroll)") &&
                !getTemplateName(tab).equals("Videos (Collection Details Horizontal Scroll)")
                && !getTemplateName(tab).equals("Videos (Large Thumbnail Carousel)")) {
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(LVATabUtilities.context, column);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (tabItems.size() == 0) {
                        return 1;
                    }
                    if (tabItems.get(position).isSectionHeader()) {
                        return column;
                    }

                    if (getTemplateName(tab).equals("Videos (Horizontal &amp; Vertical Scroll)") &&
                            (tabItems.get(position).isPivotShareCarousel() || tabItems.get(position).isPivotShareFeatureCollection())) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
            recyclerVideo.setLayoutManager(gridLayoutManager);
            // The same padding value goes to the first, third and fourth arguments, with 0 for the
            // second.
            DividerItemDecoration itemDecoration =
                    new DividerItemDecoration(
                            LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                            0,
                            LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                            LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                            column);
            recyclerVideo.addItemDecoration(itemDecoration);
        } else {
            recyclerVideo.setLayoutManager(new LinearLayoutManager(LVATabUtilities.context));
            DividerItemDecoration itemDecoration =
                    new DividerItemDecoration(
                            LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                            0,
                            LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                            LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                            column);

            // Horizontal layouts get only the first padding
            if (getTemplateName(tab).equals("Videos (Horizontal Scroll)") ||
                    getTemplateName(tab).equals("Videos (Collection Details Horizontal Scroll)")) {
                itemDecoration = new DividerItemDecoration(
                        LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                        0,
                        0,
                        0,
                        column);
            }

            recyclerVideo.addItemDecoration(itemDecoration);
        }

        // The filtered list replaces the field here, so the span lookup and the inner-tab listener
        // read the filtered items from now on.
        recyclerVideo.setAdapter(adapter);
        tabItems = Helper.removeInValidTab(tabItems);
        adapter.setDataSource(tabItems);
    }

    private int getNormalTextColorTab() {
        return GetPropertiesApp.getColorText();
    }

    private int getSelectedTextColorTab() {
        // selected tab title uses the highlight color
        return GetPropertiesApp.getHighlightHEX();
    }

    /**
     * Builds tabItems from one of three sources. A horizontal-scroll tab of type "tab" gets
     * optional movie and series entries looked up by two fixed keys, then only those items whose
     * child tab holds at least one item. A downloads main tab gets one video item per downloaded
     * video. Any other tab uses its own item list. It then replaces mainLinearLayout's content
     * with the purchased-only placeholder, a new RecyclerView, or a spinner while sub-category
     * replies are pending.
     */
    private void setUpGridView(final Tab tab) {
        // A new list on every call, so nothing is left over from an earlier build.
        tabItems = new ArrayList<>();
        if (getTemplateName(tab).equals("Videos (Horizontal Scroll)") && tab.getType().equals("tab")) {

            if (LVATabUtilities.vidAppTabs.get("VHXMovies") != null && LVATabUtilities.vidAppTabs.get("VHXMovies").getTabItems().size() > 0) {
                Log.e("BRIDENO", "Adding movies tab!");
                TabItem vhxMovies = new TabItem();
                vhxMovies.setType("collection");
                vhxMovies.setChildId("VHXMovies");
                tabItems.add(vhxMovies);
            } else {
                Log.e("BRIDENO", "NOT adding movies tab!");
            }

            if (LVATabUtilities.vidAppTabs.get("VHXSeries") != null && LVATabUtilities.vidAppTabs.get("VHXSeries").getTabItems().size() > 0) {
                Log.e("BRIDENO", "Adding series tab!");
                TabItem vhxSeries = new TabItem();
                vhxSeries.setType("collection");
                vhxSeries.setChildId("VHXSeries");
                tabItems.add(vhxSeries);
            } else {
                Log.e("BRIDENO", "NOT adding series tab!");
            }

            // The loop works on a copy of the item list rather than on the tab's own list.
            List<TabItem> vidappTabList = new ArrayList<>(tab.getItemList());
            for (TabItem item : vidappTabList) {
                final Tab subtab = LVATabUtilities.vidAppTabs.get(item.getChildId());
                if (subtab == null)
                    continue;
                // Child tabs missing from the map, or holding no items, are left out of the list.
                if (subtab.getTabItems().values().size() > 0) {
                    tabItems.add(item);
                }

            }

        } else if (tab.getIsMainTab() && tab.getName().toLowerCase().equals("downloads")) {
            Video[] videos = Utilities.getDownloadedVideos();
            for (int i = 0; i < videos.length; i++) {
                TabItem item = new TabItem();
                item.setTabId(tab.getTabId());
                item.setChildId(videos[i].getVideoId());
                item.setType("video");
                // Positions start at 1, so the first downloaded video gets 1.
                item.setPosition(i + 1);
                tabItems.add(item);
            }

        } else {
            tabItems = tab.getItemList();
        }

        // Clears any spinner or earlier RecyclerView before the new content is added.
        mainLinearLayout.removeAllViews();
        boolean loadSubCategoryFromPivotShare = loadDataTabHorizontalScroll(tab);
        if (loadSubCategoryFromPivotShare) {
            if (tabItems.size() == 0 && tab != null && tab.isOnlyDisplayPurchasedContent()) {
                OnlyDisplayPurchasedContentWithNoItemView view = new OnlyDisplayPurchasedContentWithNoItemView(getContext());
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mainLinearLayout.addView(view);
            } else {
                setUpRecyclerView(tab);
                mainLinearLayout.addView(recyclerView);
            }
        } else {
            // The last sub-category reply calls setUpGridView again, and that call replaces this
            // spinner.
            emptyFrameWithLoadingIcon();
        }

    }

    /**
     * Creates a new RecyclerView and a new adapter on every call, so a rebuild replaces both
     * rather than reusing them. The caller adds recyclerView to mainLinearLayout afterwards.
     */
    private void setUpRecyclerView(final Tab tab) {
        recyclerView = new RecyclerView(LVATabUtilities.context);
        LinearLayout.LayoutParams recyclerViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(recyclerViewParams);

        ((LinearLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(0, 0, 0, 0);

        mainLinearLayout.setBackgroundColor(GetPropertiesApp.getColorScheme());

        LVATabUtilities.getScreenDensity();
        LayoutInflater inflaterLocal = (LayoutInflater) LVATabUtilities.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initAdapter(inflaterLocal, tab);

        // When the fragment has no context, the column count is computed from the shared
        // application context's resources.
        if (getContext() != null) {
            column = UtilityTablet.calculateNumberOfColumns(getResources());
        } else {
            column = UtilityTablet.calculateNumberOfColumns(LVATabUtilities.context.getResources());
        }

        // grid layouts get extra columns
        if (TabConfig.isGridLayoutDisplay(tab.getTemplateName())) {
            if (column < 2) {
                column = column * 2;
            } else {
                column = column + 1;
            }
        }

        if (column > 1 && !getTemplateName(tab).equals("Videos (Horizontal Scroll)") &&
                !getTemplateName(tab).equals("Videos (Collection Details Horizontal Scroll)")
                && !getTemplateName(tab).equals("Videos (Large Thumbnail Carousel)")) {
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(LVATabUtilities.context, column);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (tabItems.get(position).isSectionHeader()) {
                        return column;
                    }

                    if (getTemplateName(tab).equals("Videos (Horizontal &amp; Vertical Scroll)")
                            && (tabItems.get(position).isPivotShareCarousel()
                            || tabItems.get(position).isPivotShareFeatureCollection())) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            DividerItemDecoration itemDecoration =
                    new DividerItemDecoration(
                            LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                            0,
                            LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                            LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                            column);
            recyclerView.addItemDecoration(itemDecoration);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(LVATabUtilities.context));
            DividerItemDecoration itemDecoration =
                    new DividerItemDecoration(
                            LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                            0,
                            LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                            LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                            column);

            // Horizontal layouts without videos get only the first padding
            if ((getTemplateName(tab).equals("Videos (Horizontal Scroll)") ||
                    getTemplateName(tab).equals("Videos (Collection Details Horizontal Scroll)")
                    || getTemplateName(tab).equals("Videos (Large Thumbnail Carousel)"))
                    && !tab.isContainVideo()) {
                itemDecoration = new DividerItemDecoration(
                        LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                        0,
                        0,
                        0,
                        column);
            }


            recyclerView.addItemDecoration(itemDecoration);
        }

        recyclerView.setAdapter(adapter);
        // From here on the span lookup reads the filtered list, just as the adapter does.
        tabItems = Helper.removeInValidTab(tabItems);
        adapter.setDataSource(tabItems);
    }

    /**
     * A non-empty "template_name" argument wins over the tab's template; a null tab gives "", so
     * every template comparison is false.
     */
    protected String getTemplateName(Tab tab) {
        if (getArguments() != null) {
            String templateName = getArguments().getString("template_name");
            if (!TextUtils.isEmpty(templateName)) {
                return templateName;
            }
        }

        return tab != null ? tab.getTemplateName() : "";
    }

    /**
     * Replaces the adapter field on each call; the factory chooses the adapter from the tab, the
     * button width and the effective template name.
     */
    protected void initAdapter(LayoutInflater inflaterLocal, final Tab tab) {
        adapter = CollectionOrVideoAdapterFactory.getAdapter(
                inflaterLocal,
                tab,
                roundButtonWidth,
                getTemplateName(tab));
    }

    /**
     * Appends a spinner without clearing earlier views; callers that need an empty frame clear it
     * first. Any IllegalStateException is ignored, and no spinner appears then.
     */
    private void emptyFrameWithLoadingIcon() {
        try {
            mainLinearLayout.setBackgroundColor(GetPropertiesApp.getColorScheme());

            ProgressBar loadingIcon = new ProgressBar(LVATabUtilities.context);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            loadingIcon.setLayoutParams(itemParams);
            loadingIcon.setIndeterminateDrawable(
                    getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
            loadingIcon.setPadding(0, 0, 0, 0);

            mainLinearLayout.addView(loadingIcon);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mainLinearLayout = getView().findViewById(R.id.mainLinearLayout);
        UtilityTablet.resetNumberOfColumns();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {
                mainLinearLayout.removeAllViews();
                Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
                if (tab != null) {
                    setUpRecyclerView(tab);
                }
                mainLinearLayout.addView(recyclerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the downloads tab calls Utilities.detachAndAttachCurrentFragment each time it
        // becomes visible; other tabs only make the super call.
        if (isVisibleToUser && isDownloadsTab) {
            Utilities.detachAndAttachCurrentFragment();
        }
    }

    /**
     * Downloads one video: the input is a URL string, the progress values are percentages, and the
     * result is an error text or null. The video id is taken from tabItems at construction, and
     * onPostExecute reports the outcome and reattaches the current fragment.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private int progress;
        public String urlBeingDownloaded;
        private int position;
        private String videoId;

        public DownloadTask(Context context, int position) {
            this.context = context;
            this.position = position;
            // Captured at construction, because cancelVideoDownload finds tasks by this id.
            this.videoId = tabItems.get(position).getVideo().getVideoId();
            this.progress = 0;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wl.acquire();

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            try {
                Log.d("BRIDENO", "CollectionOrVideoTab doInBackground(" + sUrl[0] + ")");

                URL url = new URL(sUrl[0]);
                urlBeingDownloaded = sUrl[0];
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-null result makes onPostExecute log it as an error, and no file is
                    // written.
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // Stored as reported, so an unknown length is kept as -1.
                tabItems.get(position).getVideo().setFileSize(fileLength);

                // The keys are the video id plus "FileSize" and the product id plus "Purchased";
                // any failure here is printed and the download still continues.
                try {
                    PreferenceManager.getDefaultSharedPreferences(LVATabUtilities.mainActivity).edit().putInt(tabItems.get(position).getVideo().getVideoId() + "FileSize",
                            tabItems.get(position).getVideo().getFileSize()).apply();

                    PreferenceManager.getDefaultSharedPreferences(LVATabUtilities.mainActivity).edit().putBoolean(tabItems.get(position).getVideo().getProductId() + "Purchased",
                            tabItems.get(position).getVideo().getProduct().getPurchased()).apply();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // download the file
                input = connection.getInputStream();
                // The file sits in the app's private files directory under the bare video id.
                output = new FileOutputStream(context.getFilesDir() + "/" + tabItems.get(position).getVideo().getVideoId());

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop once the task is cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publish the progress
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) ((float) total / fileLength * 100.0F));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // The exception text becomes the result; an I/O error whose text contains "No
                // space" triggers the storage dialog in onPostExecute.
                return e.toString();
            } finally {
                // Runs on every path, including the early returns, so the streams are closed, the
                // connection is dropped and the wake lock is always released.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
                wl.release();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            final View view = null;
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            if (!isItem3) {
                TextView labelTextView = view.findViewById(R.id.labelTextView);
                TextView labelRunningTime = view.findViewById(R.id.labelRunningTime);
                labelTextView.setTextColor(Color.TRANSPARENT);
                labelRunningTime.setTextColor(Color.TRANSPARENT);
            }
            ImageButton roundButton = (ImageButton) view.findViewWithTag("RoundButton");
            Glide.with(context).load(R.drawable.delete_filled).into(roundButton);
            int margin = roundButton.getLayoutParams().width / 3;
            roundButton.setPadding(margin, margin, margin, margin);
            roundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelVideoDownload(position);
                }
            });
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // The field keeps the highest percentage seen so far, while the view shows the value
            // just published.
            if (progress[0] > this.progress)
                this.progress = progress[0];

            try {
                if (!isCancelled()) {

                    final View view = null;
                    ProgressBar progressBar = view.findViewById(R.id.progressBar);

                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress[0]);
                    if (!isItem3) {
                        TextView labelTextView = view.findViewById(R.id.labelTextView);
                        TextView labelRunningTime = view.findViewById(R.id.labelRunningTime);
                        labelTextView.setTextColor(Color.TRANSPARENT);
                        labelRunningTime.setTextColor(Color.TRANSPARENT);
                    }

                    ImageButton roundButton = (ImageButton) view.findViewWithTag("RoundButton");

                    Glide.with(context).load(R.drawable.delete_filled).into(roundButton);
                    int margin = roundButton.getLayoutParams().width / 3;
                    roundButton.setPadding(margin, margin, margin, margin);
                    roundButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelVideoDownload(position);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    Log.d("BRIDENO", "CollectionOrVideoTab Download error: " + result);


                    if (result.contains("No space") && !LVATabUtilities.mainActivity.isFinishing()) {
                        new AlertDialog.Builder(LVATabUtilities.mainActivity,
                                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity
                                        .getString(R.string.download_error)))
                                .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity
                                        .getString(R.string.no_space_left_on_device))).setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity
                                        .getString(R.string.ok)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Do nothing.
                                    }
                                }).show();
                    }


                } else {
                    Toast.makeText(context, LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity
                            .getString(R.string.download_complete)), Toast.LENGTH_LONG).show();
                }

                Utilities.detachAndAttachCurrentFragment();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts a click only when at least 2000 ms have passed since the last accepted one and
     * records its time. For example, with a last time of 10,000, a click at 11,500 is rejected and
     * leaves the time unchanged, while one at 12,000 is accepted.
     */
    private boolean isClickableValid() {
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;

        if (elapsedTime < CLICK_TIME_INTERVAL) {
            return false;
        }

        mLastClickTime = currentClickTime;
        return true;
    }

    /**
     * Cancels, with interruption, every task in the shared list for the video at this position,
     * then deletes the video through VideoHelper and reattaches the current fragment.
     */
    private void cancelVideoDownload(int position) {

        Log.d("BRIDENO", "CANCEL VIDEO DOWNLOADED");
        for (int i = 0; i < downloadTasks.size(); i++) {
            if (downloadTasks.get(i).videoId.equals(tabItems.get(position).getVideo().getVideoId())) {
                // cancel(true) makes isCancelled true, which the copy loop checks before writing
                // each chunk.
                downloadTasks.get(i).cancel(true);
            }
        }

        VideoHelper.delete(tabItems.get(position).getVideo());

        Utilities.detachAndAttachCurrentFragment();
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }

    @Override
    public void setParent(boolean parent) {
        isParent = parent;
    }

    @Override
    public boolean isParent() {
        return isParent;
    }

    /**
     * While recyclerVideo is computing a layout or scrolling, the notify call is handed to a
     * background waiter, because RecyclerView rejects data-set changes at those times. On the list
     * layout recyclerVideo is null, so the adapter is notified at once.
     */
    public void updateAdapter() {
        if (adapter != null) {
            if (recyclerVideo != null) {
                if (recyclerVideo.isComputingLayout() || recyclerVideo.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    waitRecyclerViewIsIdle();
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Checks continuously on a new thread until recyclerVideo is non-null, idle and not computing
     * a layout, so a null recyclerVideo also keeps it waiting. It then posts the notify to the UI
     * thread only if the fragment still has an activity.
     */
    private void waitRecyclerViewIsIdle() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (recyclerVideo == null
                            || recyclerVideo.isComputingLayout()
                            || recyclerVideo.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    } else {
                        break;
                    }
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

            }
        }).start();

    }

    @Override
    protected boolean beShouldDisplayToolbar() {
        return !isParent || !LVATabUtilities.getDataSource().equals("Pivotshare");
    }

    @Override
    public boolean isShowLoginScreen() {
        if (!CheckoutApp.loggedIn()) {
            return isLockedUntilSignInTab(getTabId());
        }

        return false;
    }

    /**
     * Listens for the unlock action; it requires an attached context, since getContext() is
     * dereferenced directly.
     */
    public void registerUnlockOrLockVideos() {
        if (notificationUnlockVideos == null) {
            notificationUnlockVideos = new UnlockOrLockVideos();
        }
        IntentFilter intentFilterReceiver = new IntentFilter();
        intentFilterReceiver.addAction("com.brideno.core.UNLOCKVIDEOS");
        getContext().registerReceiver(notificationUnlockVideos, intentFilterReceiver);
    }

    /**
     * Any error from unregisterReceiver, such as a receiver that was never registered, is ignored;
     * the field is kept for the next registration.
     */
    public void unregisterUnlockOrLockVideos() {
        if (notificationUnlockVideos != null) {
            try {
                getContext().unregisterReceiver(notificationUnlockVideos);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (webViewAbout != null) {
            webViewAbout.destroy();
        }

        super.onDestroyView();
        unregisterUnlockOrLockVideos();
    }

    @Override
    public boolean isCollectionTab() {
        return true;
    }

    /**
     * On the unlock action, purchased-only tabs are rebuilt through
     * TabLayoutNavigator.refreshFragment, since their empty placeholder is chosen only while the
     * layout is built; other tabs only refresh their adapter.
     */
    public class UnlockOrLockVideos extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The tab is looked up again on each broadcast, and a broadcast for a tab that is no
            // longer in the map is ignored.
            final Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
            if (tab == null)
                return;

            if (intent.getAction() != null && intent.getAction().equals("com.brideno.core.UNLOCKVIDEOS")) {
                if (tab.isOnlyDisplayPurchasedContent()) {
                    TabLayoutNavigator.refreshFragment(CollectionOrVideoTab.this);
                } else {
                    updateAdapter();
                }
            }
        }

    }
}
