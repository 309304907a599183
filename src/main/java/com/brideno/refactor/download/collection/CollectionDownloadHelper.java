package com.brideno.refactor.download.collection;

import android.app.AlertDialog;
import android.text.TextUtils;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.helper.SharedPreferences;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.react.ProfileScreen;
import com.brideno.refactor.download.LVATopToast;
import com.brideno.refactor.download.NetworkChangeReceiver;
import com.brideno.refactor.download.data.DeleteDownloadInfo;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.data.IParamDownload;
import com.brideno.refactor.navigator.FullScreenNavigator;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Handle collection/tab-download logic, which:
 * + Count number of videos and resources of a collection
 * + Find downloadable/downloaded tab
 * + Check a tab is ready to download
 * + Check connecting via Wifi/ Mobile Data
 */
public class CollectionDownloadHelper {
    /**
     * Get total videos and resources of a collection
     *
     * @param tab root tab
     * @return total number of downloadable items
     */
    public static int getNumberItemTab(Tab tab) {
        // Counts resources plus videos that resolve in vidAppVideos, and descends only into sub
        // collections that themselves have children or resources. Example: 2 resources, 3 found
        // videos and a child with 4 items gives 9. A null tab gives 0.
        int totalFile = 0;
        if (tab != null) {
            if (tab.hasResources()) {
                totalFile += tab.getResources().size();
            }

            if (tab.hasChildren()) {
                List<TabItem> itemList = tab.getItemList();
                for (TabItem item : itemList) {
                    if (item.isCollection()) {
                        // Child ids missing from vidAppTabs are skipped, so the count can be lower
                        // than the item list size.
                        Tab itemTab = LVATabUtilities.vidAppTabs.get(item.getChildId());
                        if (itemTab != null && isDownloadableCollection(itemTab)) {
                            totalFile += getNumberItemTab(itemTab);
                        }
                    } else {
                        // A video id that is not in vidAppVideos adds nothing to the count.
                        Video video = LVATabUtilities.vidAppVideos.get(item.getChildId());
                        if (video != null) {
                            totalFile += 1;
                        }
                    }
                }
            }
        }
        return totalFile;
    }

    /**
     * Check collection is downloaded or not.
     *
     * @param tab root tab.
     * @return DOWNLOADED if the tab and none of its sub collections is still downloading
     */
    public static DownloadStatus isDownloadedCollectionRecursive(Tab tab) {
        // A missing or empty collection counts as DOWNLOADED, so the parent's recursion never gets
        // blocked by it.
        if (tab == null || !isDownloadableCollection(tab)) {
            return DownloadStatus.DOWNLOADED;
        }

        final DownloadStatus isDownloadedCollection = isDownloadedCollection(tab);
        if (isDownloadedCollection == DownloadStatus.DOWNLOADED) {
            // Children are only checked once this tab itself is DOWNLOADED. Any other status of
            // the tab is returned as is, whatever the children say.
            List<TabItem> itemList = tab.getItemList();

            for (TabItem item : itemList) {
                if (item.isCollection()) {
                    Tab itemTab = LVATabUtilities.vidAppTabs.get(item.getChildId());
                    // Only DOWNLOADING in a child changes the result. A child that is PENDING
                    // still leaves the parent DOWNLOADED.
                    if (isDownloadedCollectionRecursive(itemTab) == DownloadStatus.DOWNLOADING) {
                        return DownloadStatus.DOWNLOADING;
                    }
                }
            }
            return DownloadStatus.DOWNLOADED;
        } else {
            return isDownloadedCollection;
        }
    }


    /**
     * Check status of collection (this collection only, not its children)
     *
     * @param tab The Tab contains collection items.
     * @return Status of collection
     */
    private static DownloadStatus isDownloadedCollection(Tab tab) {
        // Only the stored strings "waiting" and "downloaded" are mapped. An empty string or any
        // other value gives PENDING.
        final String statusCollection = DownloadSharePreferences.getInstance().getStatusCollection(tab.getTabId());

        if (!TextUtils.isEmpty(statusCollection)) {
            switch (statusCollection) {
                case "waiting":
                    return DownloadStatus.DOWNLOADING;

                case "downloaded":
                    return DownloadStatus.DOWNLOADED;
            }
        }

        return DownloadStatus.PENDING;
    }

    /**
     * Check the collection is able to download or not
     *
     * @param item The collection need to check
     * @return true if collection has item or/and resource
     */
    public static boolean isDownloadableCollection(Tab item) {
        if (item == null)
            return false;

        return (item.hasChildren() || item.hasResources());
    }

    /**
     * Get a stack that contains the first waiting root collection and its waiting sub collections
     *
     * @return Stack<String> that contains the collection ids, or null if no collection is waiting
     */
    public static Stack<String> getCollectionReadyForDownload() {
        Stack<String> stack = new Stack<>();
        // The search goes through the saved root collections in map key order and picks the first
        // root whose status is "waiting". Only that root's tree is returned.
        Map<String, ?> rootIds = DownloadSharePreferences.getInstance().getAllRootDownloadedCollection();
        if (rootIds != null && rootIds.size() > 0) {
            Tab tab;
            for (String id : rootIds.keySet()) {
                tab = LVATabUtilities.vidAppTabs.get(id);
                // The status string is dereferenced without a null check, so this relies on
                // getStatusCollection returning a non-null value for a known tab.
                if (tab != null && DownloadSharePreferences.getInstance().getStatusCollection(tab.getTabId()).equals("waiting")) {
                    addStackRecursive(tab, stack);
                    // This returns on the first match, so any other waiting roots are left for a
                    // later call.
                    return stack;
                }
            }
        }

        // The result is null rather than an empty stack when nothing is waiting, so callers must
        // check for null.
        return null;
    }

    /**
     * Add collection ids recursively (to a stack)
     *
     * @param tab   The collection is ready for download
     * @param stack The stack that collection can push to
     */
    public static void addStackRecursive(final Tab tab, final Stack<String> stack) {
        // Pre-order push: the parent goes in before its children, so the deepest and last-listed
        // waiting child ends up on top and is downloaded first. The parent is popped last.
        if (tab != null && isDownloadableCollection(tab)) {
            String status = DownloadSharePreferences.getInstance().getStatusCollection(tab.getTabId());
            // A sub collection that is not "waiting" is left out together with its whole subtree,
            // even if descendants are still waiting.
            if (status.equals("waiting")) {
                stack.push(tab.getTabId());
                final List<TabItem> items = tab.getItemList();
                if (items != null && items.size() > 0) {
                    for (TabItem item : items) {
                        if (item.isCollection()) {
                            final Tab tabItem = LVATabUtilities.vidAppTabs.get(item.getChildId());
                            if (tabItem != null) {
                                addStackRecursive(tabItem, stack);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Get all collection ids has pending
     */
    public static Set<String> getAllPendingCollectionIds() {
        Map<String, ?> rootIds = DownloadSharePreferences.getInstance().getAllRootDownloadedCollection();
        // This returns the live key set of the map, or null when there are no roots. It is never
        // an empty set.
        return rootIds != null && rootIds.size() > 0 ? rootIds.keySet() : null;
    }

    /**
     * Get all root collection ids in download and those collection deletable.
     *
     * @param removableTab     root collection is in download (pending or not), which need delete.
     * @param allRemainingRoot root collection (in Profile) that have been downloaded and not need to delete.
     * @return remain collection id and video ids can be delete.
     */
    public static DeleteDownloadInfo getDeletableCollectionIds(Tab removableTab, Map<String, ?> allRemainingRoot) {
        // Get all collection ids of Tab(the tab need delete) w/ recursive
        final Set<String> removableTabIds = new HashSet<>();
        // This includes removableTab's own id, so the set is never empty here and the early return
        // below does not trigger for a non-null tab.
        getAllCollectionIdsRecursive(removableTab, removableTabIds);

        // Get all video ids of Tab(the tab need delete) w/ recursive
        final Set<String> removableTabVideos = new HashSet<>();
        getAllVideoIdsRecursive(removableTab, removableTabVideos);

        // Just only keep information of the removable Tab (collection Ids, video Ids).
        if (removableTabIds.size() == 0) {
            return new DeleteDownloadInfo(removableTabIds, removableTabVideos);
        }

        if (allRemainingRoot != null && allRemainingRoot.size() > 0) {
            // The first remaining root that contains the removed tab's download id is skipped
            // once. This is normally the tab itself, which is still in the saved roots at this
            // point. Its ids must not cancel out the deletion.
            boolean isRemoveAll = true;
            for (String rootId : allRemainingRoot.keySet()) {
                if (!TextUtils.isEmpty(rootId)) {
                    Tab rootTab = LVATabUtilities.vidAppTabs.get(rootId);
                    if (rootTab == null) {
                        continue;
                    }
                    // Get all collection ids of Tab (remaining) w/ recursive
                    final Set<String> remainingRootIds = new HashSet<>();
                    getAllCollectionIdsRecursive(rootTab, remainingRootIds);

                    // Get all video ids of Tab(remaining) w/ recursive
                    final Set<String> remainingRootVideos = new HashSet<>();
                    getAllVideoIdsRecursive(rootTab, remainingRootVideos);


                    // Just only keep information of the removable Tab (collection Ids, video Ids).
                    if (remainingRootIds.size() > 0) {
                        // This compares the download id against tab ids, so it only matches when
                        // the two are equal for a Tab.
                        if (remainingRootIds.contains(removableTab.getDownloadId()) && isRemoveAll) {
                            isRemoveAll = false;
                            continue;
                        }
                        // Ids that are shared with any other saved root are kept on disk. Only ids
                        // unique to the removed tree stay in the result.
                        removableTabIds.removeAll(remainingRootIds);
                        if (remainingRootVideos.size() > 0) {
                            removableTabVideos.removeAll(remainingRootVideos);
                        }
                    }

                }
            }
        }
        return new DeleteDownloadInfo(removableTabIds, removableTabVideos);
    }

    /**
     * Collect all collection ids of a collection w/ recursive method (call itself).
     *
     * @param baseTab        the collection need getting collection Ids.
     * @param collectionsIds retrieve all collection ids
     */
    private static void getAllCollectionIdsRecursive(Tab baseTab, Set<String> collectionsIds) {
        // A cycle in the tab graph would recurse forever, because the visited set is not checked
        // before descending.
        collectionsIds.add(baseTab.getTabId());
        if (baseTab.hasChildren()) {
            List<TabItem> tabItems = baseTab.getItemList();
            for (TabItem itemCollection : tabItems) {
                if (itemCollection.isCollection()) {
                    Tab collection = LVATabUtilities.vidAppTabs.get(itemCollection.getChildId());
                    if (collection != null) {
                        getAllCollectionIdsRecursive(collection, collectionsIds);
                    }
                }
            }
        }
    }

    /**
     * Collect all videos ids of a collection w/ recursive method (call itself).
     *
     * @param baseTab  the collection need getting videos ids.
     * @param videoIds retrieve all video ids
     */
    private static void getAllVideoIdsRecursive(Tab baseTab, Set<String> videoIds) {
        // Only videos that resolve in vidAppVideos are collected. Resources are not included in
        // this set.
        if (baseTab.hasChildren()) {
            List<TabItem> tabItems = baseTab.getItemList();
            for (TabItem item : tabItems) {
                if (item.isCollection()) {
                    Tab collection = LVATabUtilities.vidAppTabs.get(item.getChildId());
                    if (collection != null) {
                        getAllVideoIdsRecursive(collection, videoIds);
                    }
                } else {
                    Video video = LVATabUtilities.vidAppVideos.get(item.getChildId());
                    if (video != null) {
                        videoIds.add(item.getChildId());
                    }
                }
            }
        }
    }

    /**
     * Show dialog to confirm download "tab"
     *
     * @param downloadable it should be root of a collection.
     */
    public static void confirmAndStartDownload(IParamDownload downloadable) {
        // No videos loaded at all is treated as not ready, so an error is shown and nothing is
        // queued.
        if (LVATabUtilities.vidAppVideos.size() == 0) {
            ShowDialogMessage.showDialog(LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.error_title_download)),
                    LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.error_try_again_later)),
                    null);
            return;
        }
        // Network is NOT available, save the request to pending queue
        if (!LVATabUtilities.isConnected()) {
            // The request is saved as waiting before the toast, so the reconnect listener can pick
            // it up later.
            CollectionDownloader.getInstance().prepareDownload(downloadable);
            LVATopToast.showPending();
            NetworkChangeReceiver.listenReconnectWifi(LVATabUtilities.context);
            return;
        }

        if (SharedPreferences.getDownloadViaWifiSetting(LVATabUtilities.context)) {
            if (!LVATabUtilities.isConnectedWifi()) {

                // In Wifi-only mode on mobile data, the request is still queued before the dialog
                // appears. Cancel therefore leaves it pending rather than dropping it.
                CollectionDownloader.getInstance().prepareDownload(downloadable);
                String title = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.confirm_title_wifi_download_only));
                String msg = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.confirm_message_wifi_download_only));
                String cancel = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.cancel));
                String goToSetting = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.settings));

                ShowDialogMessage.showDialog(LVATabUtilities.mainActivity,
                        title,
                        msg, (dialogInterface, i) -> {
                            LVATopToast.showPending();
                            NetworkChangeReceiver.listenReconnectWifi(LVATabUtilities.context);
                        },
                        cancel,
                        (dialogInterface, i) -> FullScreenNavigator.openForResult(new ProfileScreen(), "Profile", 2),
                        goToSetting);
                return;
            }
        }
        CollectionDownloader.getInstance().executeDownload(downloadable);
    }

    public static void confirmAndDeleteDownloaded(IParamDownload deletable) {
        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.would_like_to_delete_this_file)))
                .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), (dialog, which) -> CollectionDownloader.getInstance().deleteDownloaded(deletable))
                .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.cancel)), (dialog, which) -> {
                }).show();
    }
}
