/*
 * Decides what a card in a tab listing shows and what a click on it opens: whether the lock icon
 * is visible, and whether a click goes to a collection, a video details screen, a purchase screen
 * or a login screen. Items whose type is "tab" or "collection" take the collection path, which
 * looks up the child tab in LVATabUtilities.vidAppTabs and checks its sign-in lock. All other
 * items take the video path, which checks the video's purchase state. Most screen-opening actions
 * pass through one throttle that remembers the last accepted click time, but opening a collection
 * and the carousel listener do not use it.
 */
package com.brideno.refactor.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brideno.core.Feature;
import com.brideno.core.IItemPurchase;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.helper.ShowPurchaseScreenOnTopForSearchPageHandler;

/**
 * <Strong>Description</Strong>   <b>Contract</b> define behaves when handle item clicked (card view)
 */
public abstract class FexiableSetupTabItemHandler extends AutoUpdateErrorNullVideoTab {

    /**
     * Time of the last accepted click. It starts at 0, so the first click after the handler is
     * created is accepted.
     */
    private long mLastClickTime = 0;//prevent bug click twice
    /**
     * Measured in milliseconds against System.currentTimeMillis(), so the next action is accepted
     * only 2000 ms or more after the last accepted one.
     */
    private static final long CLICK_TIME_INTERVAL = 2000;//prevent bug click one click two time

    /**
     * <strong>Description</strong> shows the lock icon for locked videos and collections,
     * hides it otherwise
     */
    public void setupLockIcon(final TabItem tabItem, final View symbolLock) {
        Log.e("BRIDENO", "setUpTabItem");
        // matches() tests the whole lowercased string, so "Tab" and "COLLECTION" take the
        // collection path, but "tabs" does not.
        if (tabItem.getType().toLowerCase().matches("tab|collection")) {
            setupLockIconTab(tabItem, symbolLock);
        } else {
            setupLockIconVideo(tabItem, symbolLock);
        }
    }

    //setup video icon Lock
    private void setupLockIconVideo(TabItem tabItem, View symbolLock) {
        Log.e("BRIDENO", "addListenter");
        Video video = tabItem.getVideo();
        // An item with no video hides the lock, the same as a purchased video.
        if (video != null && !video.isPurchased()) {
            if (null != symbolLock) {
                symbolLock.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != symbolLock) {
                symbolLock.setVisibility(View.GONE);
            }
        }
    }

    //setup tab icon Lock
    private void setupLockIconTab(final TabItem tabItem, View symbolLock) {
        // The lock is shown only when four things hold: the child tab exists, it has properties,
        // it is locked until sign-in, and the item is not purchased; every other case hides it.
        Tab childTab = LVATabUtilities.vidAppTabs.get(tabItem.getChildId());
        if (childTab != null && childTab.getProperties() != null && childTab.isLockedUntilSignInTab()) {
            if (tabItem.isPurchased()) {
                if (null != symbolLock) {
                    symbolLock.setVisibility(View.GONE);
                }
            } else {
                if (null != symbolLock) {
                    symbolLock.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (null != symbolLock) {
                symbolLock.setVisibility(View.GONE);
            }
        }
    }


    /**
     * <strong>Description</strong> handle the case card is clicked (show detail video or collection)
     */
    public void handleClickItem(final TabItem tabItem, Tab trackingImpTab) {

        if (tabItem == null) {
            Log.e("BRIDENO", "setUpTabItem" + " tabItem is null");
            return;
        }
        Log.e("BRIDENO", "setUpTabItem");
        if (tabItem.getType().toLowerCase().matches("tab|collection")) {
            // No template name is passed here, unlike handleClickViewAll, which forwards its own.
            handleClickItemIsTab(tabItem, null);
        } else {
            handleClickItemIsVideo(tabItem, trackingImpTab);
        }
    }

    public void handleClickItemFromHorizontalView(final TabItem tabItem, Tab trackingImpTab) {

        //click item inside rail
        if (trackingImpTab != null && trackingImpTab.isLockedUntilSignInTab()) {
            // In a rail whose own tab is locked until sign-in, every item, video or collection,
            // must pass the purchase check first. An unpurchased item shows the purchase or login
            // screen and stops here.
            if (!checkOpenCollection(tabItem)) return;
        }

        handleClickItem(tabItem, trackingImpTab);

    }

    //Opens the collection behind the item
    public void handleClickViewAll(TabItem tabItem, String templateName) {
        handleClickItemIsTab(tabItem, templateName);
    }

    //*****************Handler clickable to open detail collection tab**************

    //*** Click card item is Collection
    private void handleClickItemIsTab(final TabItem tabItem, String templateInverseForChildTab) {
        // Only child tabs locked until sign-in need the purchase check; unknown or unlocked child
        // tabs open directly, without the throttle.
        final Tab subNavTab = LVATabUtilities.vidAppTabs.get(tabItem.getChildId());
        if (null != subNavTab && subNavTab.isLockedUntilSignInTab()) {
            if (checkOpenCollection(tabItem))
                setUpTabItemClickHandlerToOpenCollection(tabItem, templateInverseForChildTab);
        } else {
            setUpTabItemClickHandlerToOpenCollection(tabItem, templateInverseForChildTab);
        }
    }

    /**
     * Returns true only for a purchased item. Otherwise it shows the purchase screen for a
     * purchasable item, or the login screen for one that is not, both subject to the throttle, and
     * returns false so the caller opens nothing.
     */
    private boolean checkOpenCollection(final IItemPurchase tabItem) {
        if (tabItem.isPurchased()) {
            return true;
        } else {
            if (tabItem.isPurchasable()) {
                if (isClickableValid()) {
                    // The purchase request always uses the kind "collection", including for video
                    // items reached from a locked rail.
                    Utilities.showPurchaseScreen(new ItemToPurchase("collection", tabItem.getItemId()));
                }
            } else {
                if (isClickableValid())
                    Utilities.showLoginScreenForCollection();
            }
        }
        return false;
    }

    //*** Handle Click card item is Collection
    private void setUpTabItemClickHandlerToOpenCollection(final TabItem tabItem, String templateInverseForChildTab) {
        if (tabItem != null) {
            Utilities.openCollectionDetials(tabItem.getChildId(), templateInverseForChildTab);
        }
    }

    //*****************Handler clickable to open video appearance screen**************
    //*** Click Item is a video
    private void handleClickItemIsVideo(TabItem tabItem, Tab trackingImpTab) {
        Log.e("BRIDENO", "addListenter");
        Video video = tabItem.getVideo();
        // A missing video is routed to the purchased handler, not the locked one.
        if (video != null && !video.isPurchased()) {
            getGoToAnotherViewClickWithNotPurchasedHandler(tabItem, video);
        } else {
            getGoToAnotherViewClickWithPurchasedHandler(tabItem, video);
        }
    }

    private void getGoToAnotherViewClickWithPurchasedHandler(TabItem tabItem, Video video) {
        if (isClickableValid()) {
            Log.e("BRIDENO", "on Click collections or tab");
            // The details screen gets the tab the item belongs to, looked up by the item's tab id.
            Utilities.showDetailsScreen(video, LVATabUtilities.vidAppTabs.get(tabItem.getTabId()));
        }
    }

    private void getGoToAnotherViewClickWithNotPurchasedHandler(final TabItem tabItem, final Video video) {
        // An unpurchased video goes to the purchase screen when the global lock-detail property is
        // set or the item comes from the search screen; otherwise it opens its details screen like
        // a purchased one.
        if (isLockedVideoScreenUtilAccessed(tabItem)) {
            if (isClickableValid()) {
                Log.e("BRIDENO", "on Click collections or tab");
                ShowPurchaseScreenOnTopForSearchPageHandler.showPurchaseScreenVideo(video);
            }
        } else {
            if (isClickableValid()) {
                Log.e("BRIDENO", "on Click collections or tab");
                Utilities.showDetailsScreen(video, LVATabUtilities.vidAppTabs.get(tabItem.getTabId()));
            }
        }
    }

    private boolean isLockedVideoScreenUtilAccessed(TabItem tabItem) {
        return Video.isLockVideoDetailScreenProperty() || isSearchScreen(tabItem);
    }

    private boolean isSearchScreen(TabItem tabItem) {
        // An exact, case-sensitive comparison with the tab id.
        return tabItem.getTabId().equals("SearchScreen");
    }

    private boolean isClickableValid() {
        return isClickableValid(System.currentTimeMillis());
    }

    private boolean isClickableValid(long nowClick) {
        // Rejected clicks leave the stored time unchanged, so the window runs from the last
        // accepted click. For example, last accepted 10000, click at 11500 gives 1500 < 2000, so
        // it is rejected; a click at 12000 gives 2000, not less than 2000, so it is accepted and
        // stored.
        if (nowClick - mLastClickTime < CLICK_TIME_INTERVAL) {
            return false;
        } else {
            mLastClickTime = nowClick;
            return true;
        }
    }

    @Override
    public void onPivotShareCarouselItemClick(Feature feature, ViewGroup parent, final Tab tab) {

        if (feature == null || parent == null) {
            return;
        }

        // Only "media" features get a listener; other feature types leave the parent's click
        // handling unchanged.
        if (feature.getFeatureType().equals("media")) {
            // The placeholder carries only the feature's video id as a string, which is used as
            // the lookup key when the click happens.
            final Video videoBeingDisplayed = new Video();
            videoBeingDisplayed.setVideoId(String.valueOf(feature.getVideoId()));

            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details screen receives the looked-up video; an id with no video
                    // opens nothing.
                    Video video = LVATabUtilities.vidAppVideos.get(videoBeingDisplayed.getVideoId());
                    if (video != null) {
                        Utilities.showDetailsScreen(video, tab);
                    }

                }
            });


        }
    }
}
