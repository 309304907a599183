package com.brideno.refactor.navigator;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brideno.browse.ToolbarVideoDownloadTab;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.IntegrationYouTube;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.react.nativeModule.NativeComponentPackage;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.download.collection.CollectionDownloader;
import com.brideno.refactor.toolbar.BaseToolbarFragment;
import com.brideno.refactor.usecase.request.GettingFilesVHXUseCase;
import com.facebook.react.ReactInstanceManager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's single activity: the toolbar, the main tab pager with its bottom bar, the drawer, the
 * login container and the full-screen layer used by FullScreenNavigator.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set to PLAY in onResume and PAUSE in onPause, so PLAY means the activity is in the
     * foreground.
     */
    public enum Status {
        PLAY, PAUSE
    }

    public static final int REQUEST_CODE_ON_BOARDING = 100;
    private static final String DATA_FILE = "app_data.json";
    /**
     * This text is replaced in the raw JSON before parsing, so every URL in the file that starts
     * with it is rewritten.
     */
    private static final String DATA_URL_PREFIX = "http://127.0.0.1:8321/";

    public Status status = Status.PAUSE;

    private DrawerLayout drawerLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LVAPagerAdapter pagerAdapter;
    private ReactInstanceManager reactInstanceManager;

    /**
     * Ids of the toolbar controls that ToolBarPresenter shows; they are hidden again before the
     * toolbar is set up for another screen.
     */
    private static final int[] TOOLBAR_CONTROLS = {R.id.title_text, R.id.title_image, R.id.menu_button,
            R.id.back_button, R.id.schedule_list, R.id.menu, com.rnfs.R.id.search_button,
            R.id.filter_button, R.id.notifi, R.id.im_expand};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else: FullScreenNavigator and the loaders below read these statics,
        // and navigation does nothing while mainActivity is null.
        LVATabUtilities.context = getApplicationContext();
        LVATabUtilities.mainActivity = this;
        IntegrationPivotshare.requestQueue(); // LVATabUtilities.volleyRequestQueue, used directly by Utilities
        setContentView(R.layout.activity_main);

        // Runs before billing and the pager are set up, since they read the tabs, videos and
        // products it stores.
        loadAppData();

        BillingHandler.getInstance().init(this);
        BillingHandler.getInstance().startConnect();
        CollectionDownloader.getInstance().autoDownloadPendingCollection(); // resumes a queue left from the last run

        drawerLayout = findViewById(R.id.drawer_layout);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        LVATabUtilities.viewPager = viewPager;

        pagerAdapter = new LVAPagerAdapter(getSupportFragmentManager());
        // Keeps every page alive, so pages keep their pushed screens when the user switches pages.
        // ViewPager accepts no limit below 1.
        viewPager.setOffscreenPageLimit(Math.max(1, pagerAdapter.getCount()));
        viewPager.setAdapter(pagerAdapter);
        setupTabBar();
        setupDrawer();

        // The toolbar follows whichever screen is on top of the current page.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // Posted so the update runs after the current fragment transaction has finished.
                postUpdateToolbar();
            }

            @Override
            public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                postUpdateToolbar();
            }
        }, true);

        // Products are loaded, so screens waiting for them can refresh.
        Utilities.sendActionUnlockVideos();

        // When no login screen is shown, the start screen is shown now. Otherwise onActivityResult
        // shows it after on-boarding closes with REQUEST_CODE_ON_BOARDING.
        if (!Utilities.showLoginScreenLaunchApp(REQUEST_CODE_ON_BOARDING)) {
            Utilities.showStartScreen();
        }
        showSubscriptionBtn();
    }

    /**
     * Reads the app's content from assets/app_data.json into LVATabUtilities, the back-end settings
     * and the billing products. The local back-end prefix is replaced by System property
     * brideno.server when set.
     */
    private void loadAppData() {
        String json;
        // The whole file is collected before UTF-8 decoding, so a multi-byte character split
        // across two buffers still decodes correctly.
        try (InputStream input = getAssets().open(DATA_FILE)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            json = new String(output.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("BRIDENO", "Cannot read " + DATA_FILE, e);
            // With a missing file, every field parses as null. The checks below turn the maps and
            // lists into empty ones, but the string fields stay null.
            json = "{}";
        }

        String server = System.getProperty("brideno.server");
        if (server != null && !server.isEmpty()) {
            // A trailing slash is added when missing, so the slash at the end of the replaced
            // prefix is kept.
            json = json.replace(DATA_URL_PREFIX, server.endsWith("/") ? server : server + "/");
        }

        // Gson fills fields by name, so the AppData field names must match the JSON keys.
        AppData data = new Gson().fromJson(json, AppData.class);

        LVATabUtilities.appId = data.appId;
        LVATabUtilities.dataSource = data.dataSource;
        LVATabUtilities.appProperties = data.appProperties != null ? data.appProperties : new HashMap<>();
        LVATabUtilities.localizedStrings = data.localizedStrings != null ? data.localizedStrings : new HashMap<>();
        LVATabUtilities.appBasicInfo = data.appBasicInfo != null ? data.appBasicInfo : new HashMap<>();
        IntegrationVidApp.apiBaseURL = data.apiBaseURL;
        IntegrationVidApp.apiKey = data.apiKey;
        IntegrationPivotshare.baseURL = data.pivotshareBaseURL;
        IntegrationYouTube.baseURL = data.youTubeBaseURL;
        GettingFilesVHXUseCase.baseURL = data.vhxBaseURL;

        Map<String, Tab> tabs = new LinkedHashMap<>();
        if (data.tabs != null) {
            for (Tab tab : data.tabs) {
                // A repeated tab id keeps the last tab, placed at the first one's position in the
                // LinkedHashMap order.
                tabs.put(tab.getTabId(), tab);
            }
        }
        LVATabUtilities.vidAppTabs = tabs;

        Map<String, Video> videos = new LinkedHashMap<>();
        if (data.videos != null) {
            for (Video video : data.videos) {
                // Same rule for videos: the last one with an id wins and keeps the first one's
                // position.
                videos.put(video.getVideoId(), video);
            }
        }
        LVATabUtilities.vidAppVideos = videos;
        LVATabUtilities.previewItems = new ArrayList<>();
        // Preview ids follow the file order of the videos.
        for (Video video : videos.values()) {
            if (video.hasPreviewVideo()) {
                LVATabUtilities.previewItems.add(video.getVideoId());
            }
        }
        LVATabUtilities.mainTabs = new ArrayList<>();

        // Products are keyed by their Play SKU.
        Map<String, Product> products = new LinkedHashMap<>();
        if (data.products != null) {
            for (Product product : data.products) {
                // Duplicate SKUs: the last product wins.
                products.put(product.getSku(), product);
            }
        }
        BillingHandler.getInstance().setVidAppProducts(products);
        // The constant comes first, so a null dataSource compares false instead of throwing.
        if (IntegrationPivotshare.PIVOT_SHARE.equals(data.dataSource)) {
            IntegrationPivotshare.getHomeMedia();
        }
    }

    /**
     * One bottom tab per pager page, named after its main tab; the overflow slot is "More".
     */
    private void setupTabBar() {
        // Cleared first, so calling this again does not duplicate the tabs.
        tabLayout.removeAllTabs();
        for (String title : getPageTitles()) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // Listeners in both directions keep the bottom bar and the pager in step.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                postUpdateToolbar();
            }
        });
    }

    private List<String> getPageTitles() {
        List<String> titles = new ArrayList<>();
        Fragment[] fragments = pagerAdapter.getFragments();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (fragments[i] instanceof LVATabBarOverflowTab) {
                titles.add(LVATabUtilities.getLocalizedString(getString(R.string.more)));
            } else {
                // Page i takes its name from mainTabs entry i, so mainTabs needs an entry for
                // every page that is not the overflow tab.
                titles.add(LVATabUtilities.mainTabs.get(i).getName());
            }
        }
        return titles;
    }

    /**
     * The drawer lists the same pages as the bottom bar and the subscription button.
     */
    private void setupDrawer() {
        ListView drawerList = findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getPageTitles()));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer uses the same title list as the bottom bar, so a row's position is
                // the page index.
                viewPager.setCurrentItem(position);
                closeDrawerLayout();
            }
        });
        Button subscriptionButton = findViewById(R.id.subscription_button);
        subscriptionButton.setText(LVATabUtilities.getLocalizedString(getString(R.string.manage_subscription)));
        subscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawerLayout();
                BillingHandler.getInstance().manageMySubscription();
            }
        });
    }

    /**
     * The drawer's subscription button is offered once a customer is signed in.
     */
    public void showSubscriptionBtn() {
        View subscriptionButton = findViewById(R.id.subscription_button);
        if (subscriptionButton != null) {
            // Reads the sign-in state only when called, so it must be called again after sign-in
            // or sign-out.
            subscriptionButton.setVisibility(Utilities.userIsSignedIn() ? View.VISIBLE : View.GONE);
        }
    }

    public void openDrawerLayout() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void closeDrawerLayout() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    private void postUpdateToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    updateToolbar();
                }
            });
        }
    }

    /**
     * Sets the toolbar up for the top screen of the current page, or hides it when that screen
     * has no toolbar. A pager page without a root id gets one, so screens can be pushed on it.
     */
    private void updateToolbar() {
        if (TabLayoutNavigator.isNullFragments()) {
            return;
        }
        Fragment root = TabLayoutNavigator.getRootFragmentCurrentIndex();
        if (root == null || !root.isAdded() || root.getView() == null) {
            return;
        }
        // Without a generated id, the root page's view would have no id to push screens onto.
        if (root.getView().getId() == View.NO_ID) {
            root.getView().setId(View.generateViewId());
        }
        Fragment top = TabLayoutNavigator.getCurrentFragment();
        if (top instanceof BaseToolbarFragment) {
            ((BaseToolbarFragment) top).showToolbar();
        } else if (top instanceof ToolbarVideoDownloadTab) {
            ((ToolbarVideoDownloadTab) top).showToolbar();
        } else {
            // Every control is hidden first, then the whole toolbar is hidden.
            resetToolbar().setVisibility(View.GONE);
        }
    }

    /**
     * Hides every control of the shared toolbar and returns it.
     */
    public View resetToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        for (int id : TOOLBAR_CONTROLS) {
            View control = toolbar.findViewById(id);
            // Ids missing from the current toolbar layout are skipped.
            if (control != null) {
                control.setVisibility(View.GONE);
            }
        }
        return toolbar;
    }

    /**
     * The React Native instance shared by every React screen, built on first use with the app's
     * native modules.
     */
    public ReactInstanceManager getCurrentReactInstanceManager() {
        // Built once per activity instance and shared by every React screen after that.
        if (reactInstanceManager == null) {
            reactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(getApplication())
                    .addPackage(new NativeComponentPackage())
                    .build();
        }
        return reactInstanceManager;
    }

    /**
     * Back closes the drawer, then the top full-screen screen, then the top screen pushed on the
     * current page. A screen that handles back itself stops it there.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawerLayout();
            return;
        }

        // The full-screen layer sits above the pager, so it handles back before the page stacks
        // do.
        if (FullScreenNavigator.countFragments() > 0) {
            LVAFragment current = FullScreenNavigator.getCurrentFragment();
            // A true return means the screen handled back itself and nothing is popped.
            if (current != null && current.onBackPressed()) {
                return;
            }
            FullScreenNavigator.back();
            return;
        }

        if (!TabLayoutNavigator.isNullFragments() && TabLayoutNavigator.countFragments() > 0) {
            Fragment current = TabLayoutNavigator.getCurrentFragment();
            if (current instanceof LVAFragment && ((LVAFragment) current).onBackPressed()) {
                return;
            }
            TabLayoutNavigator.back();
            return;
        }

        // With nothing left to close, the default behaviour finishes the activity.
        super.onBackPressed();
    }

    /**
     * With endModalStack every full-screen screen is closed at once.
     */
    public void onBackPressed(boolean endModalStack) {
        if (endModalStack) {
            FullScreenNavigator.backToRoot();
        } else {
            onBackPressed();
        }
    }

    /**
     * Public so that LVAFragment can report a closed screen opened for a result. The on-boarding
     * screens come first at launch; the start screens follow them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The super call still passes results on to fragments.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ON_BOARDING) {
            Utilities.showStartScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        status = Status.PLAY;
    }

    @Override
    protected void onPause() {
        status = Status.PAUSE;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The billing connection is closed before the activity is torn down.
        BillingHandler.getInstance().disconnect();
        super.onDestroy();
    }

    /**
     * Top-level shape of app_data.json.
     */
    private static class AppData {
        String appId;
        String dataSource;
        String apiBaseURL;
        String apiKey;
        String pivotshareBaseURL;
        String youTubeBaseURL;
        String vhxBaseURL;
        Map<String, String> appProperties;
        Map<String, String> localizedStrings;
        Map<String, String> appBasicInfo;
        List<Tab> tabs;
        List<Video> videos;
        List<Product> products;
    }
}
