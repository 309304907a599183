/*
 * Downloads collections one at a time by pairing a single CollectionDownloadTask with a stack of
 * collection ids. The stack comes from CollectionDownloadHelper.getCollectionReadyForDownload: the
 * first root whose stored status is "waiting" is pushed first, then its waiting sub-collections
 * depth-first, and the id on top is the one executed. The video, resource and cancel callbacks
 * forward to the current task. onCollectionDownloaded marks the top id "downloaded", pops it and
 * moves on to the next one. The connection and Wi-Fi-only setting decide whether work resumes or
 * starts now, or is left pending behind a toast and a reconnect listener. The task, the stack and
 * the retry flag are shared by every entry point through the single instance.
 */
package com.brideno.refactor.download.collection;

import android.content.Intent;
import android.text.TextUtils;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.Utilities;
import com.brideno.helper.SharedPreferences;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.refactor.download.DownloadHelper;
import com.brideno.refactor.download.LVATopToast;
import com.brideno.refactor.download.NetworkChangeReceiver;
import com.brideno.refactor.download.data.DeleteDownloadInfo;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.data.IParamDownload;
import com.brideno.refactor.download.usecase.DeleteResourceCollectionHelper;
import com.brideno.refactor.download.usecase.SettingUpCollectionDownloadHelper;

import java.util.Set;
import java.util.Stack;

public class CollectionDownloader {
    /**
     * Singleton holder, filled lazily by getInstance; all callers share the task and stack state
     * through it.
     */
    public static CollectionDownloader instance;
    /**
     * The current task, whether running, paused or finished; null before the first start and after
     * the user picks cancel in a failure dialog.
     */
    private CollectionDownloadTask collectionDownloadTask;
    /**
     * Ids waiting to download, with the current collection on top. For a root R with children A
     * and B, where B has child C, the pushes are R, A, B, C, so C runs first and R runs last.
     */
    private Stack<String> downloadCollectionIds;

    /**
     * Set when the user picks retry after a STATUS_FAILED dialog; the next non-waiting failure
     * then shows a fail toast instead of a dialog and clears the flag.
     */
    private boolean isRetried = false;

    private CollectionDownloader() {
    }

    public static CollectionDownloader getInstance() {
        if (instance == null) {
            instance = new CollectionDownloader();
        }

        return instance;
    }


    /**
     * Remove a downloaded collection and its deletable content
     *
     * @return always false
     */
    public boolean deleteDownloaded(IParamDownload downloadable) {
        // A Tab is used as it is; any other downloadable is resolved by its download id. The same
        // lookup appears in prepareDownload, cancelDownload and getDownloadStatus.
        Tab tab = null;
        if (downloadable instanceof Tab) {
            tab = (Tab) downloadable;
        } else {
            tab = LVATabUtilities.vidAppTabs.get(downloadable.getDownloadId());
        }
        if (tab == null)
            return false;

        // This runs while the root is still in stored preferences. getDeletableCollectionIds skips
        // the first root whose tree contains this tab's id, so this root does not cancel its own
        // ids, while other roots that share sub-collections or videos still subtract them.
        DeleteDownloadInfo deleteDownloadInfo = CollectionDownloadHelper.getDeletableCollectionIds(tab, DownloadSharePreferences.getInstance().getAllRootDownloadedCollection());

        // The root entry is removed only after the deletable ids are worked out.
        DownloadSharePreferences.getInstance().removeRootCollection(downloadable.getDownloadId());

        handleRemoveAllCollectionIds(deleteDownloadInfo);
        Utilities.reloadDownloadFragment();
        return false;
    }

    /**
     * this will check current download info, then start.
     */
    public void executeDownload(IParamDownload downloadable) {
        // The download list is told to update for this id before any state changes.
        Utilities.reloadDownloadFragment(2, downloadable.getDownloadId(), "hide_from_downloaded");
        // Preparing comes first so that whatever the setup helper stores is already there when
        // startDownload reads the stored collection statuses.
        prepareDownload(downloadable);
        startDownload();
    }

    /**
     * this function will use to start collection which is just selected or paused/pending.
     */
    public boolean startDownload() {
        // The toast shows even when no new task starts.
        LVATopToast.showNowDownload();

        // when it is finished or never been used.
        if (collectionDownloadTask == null || collectionDownloadTask.checkCompleteDownload()) {
            // The stack is rebuilt from stored preferences, which replaces any earlier stack.
            downloadCollectionIds = CollectionDownloadHelper.getCollectionReadyForDownload();

            if (downloadCollectionIds != null && downloadCollectionIds.size() > 0) {
                String tabId = null;
                // Only the top id is started; as traced above, that is the last waiting
                // sub-collection pushed.
                tabId = downloadCollectionIds.peek();
                if (!TextUtils.isEmpty(tabId)) {
                    Tab tabItem = LVATabUtilities.vidAppTabs.get(tabId);
                    if (tabItem != null) {
                        collectionDownloadTask = new CollectionDownloadTask();
                        collectionDownloadTask.execute(tabItem);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * this will prepare a collection download info so that it waits for download.
     */
    public boolean prepareDownload(IParamDownload downloadable) {
        Tab tab = null;
        if (downloadable instanceof Tab) {
            tab = (Tab) downloadable;
        } else {
            tab = LVATabUtilities.vidAppTabs.get(downloadable.getDownloadId());
        }

        // An id that resolves to no tab is silently ignored, yet the method still returns true.
        if (tab != null) {
            SettingUpCollectionDownloadHelper.setupCollectionDownload(tab);
        }

        return true;
    }

    /**
     * this will resume the last paused download task when a connection is available, or start the first pending download task.
     */
    public boolean autoDownloadPendingCollection() {
        // There are three outcomes: a paused task is resumed, a running unfinished task is left
        // alone, or the next waiting collection is started.
        boolean isPause = false;
        if (collectionDownloadTask != null) {
            if (collectionDownloadTask.isPause()) {
                isPause = true;
            } else {
                // A running task that has not finished means a download is already active, so
                // nothing new is started. After a finished one, the next collection starts below.
                if (!collectionDownloadTask.checkCompleteDownload()) {
                    return true;
                }
            }
        }

        // A paused task resumes only when connected and either the Wi-Fi-only setting is off or
        // Wi-Fi is up. Otherwise the pending toast shows and a reconnect listener is registered.
        if (isPause) {
            if (LVATabUtilities.isConnected()) {
                if (SharedPreferences.getDownloadViaWifiSetting(LVATabUtilities.context)) {
                    if (!LVATabUtilities.isConnectedWifi()) {
                        LVATopToast.showPending();
                        NetworkChangeReceiver.listenReconnectWifi(LVATabUtilities.context);
                        return false;
                    }
                }

                LVATopToast.showNowDownload();
                collectionDownloadTask.resume();
                return true;
            } else {
                LVATopToast.showPending();
                NetworkChangeReceiver.listenReconnectWifi(LVATabUtilities.context);
                return false;
            }
        }

        // Reached when there is no task or the task has finished. The stack is rebuilt and handed
        // to executeDownloadTab, which skips ids that are no longer "waiting".
        downloadCollectionIds = CollectionDownloadHelper.getCollectionReadyForDownload();

        if (downloadCollectionIds != null && !downloadCollectionIds.isEmpty()) {
            if (LVATabUtilities.isConnected()) {
                if (SharedPreferences.getDownloadViaWifiSetting(LVATabUtilities.context)) {
                    if (!LVATabUtilities.isConnectedWifi()) {
                        LVATopToast.showPending();
                        NetworkChangeReceiver.listenReconnectWifi(LVATabUtilities.context);
                        return false;
                    }
                }

                LVATopToast.showNowDownload();
                executeDownloadTab(downloadCollectionIds);
                return true;
            } else {
                // With no connection this branch falls through to the final false.
                LVATopToast.showPending();
                NetworkChangeReceiver.listenReconnectWifi(LVATabUtilities.context);
            }
        }

        return false;
    }

    /**
     * this will destroy pause or pending collection download.
     */
    public boolean cancelDownload(IParamDownload downloadable) {
        Tab tab = null;
        if (downloadable instanceof Tab) {
            tab = (Tab) downloadable;
        } else {
            tab = LVATabUtilities.vidAppTabs.get(downloadable.getDownloadId());
        }
        if (tab == null)
            return false;

        // Computed before the root is removed from preferences, for the same reason as in
        // deleteDownloaded.
        DeleteDownloadInfo deleteDownloadInfo = CollectionDownloadHelper.getDeletableCollectionIds(tab, DownloadSharePreferences.getInstance().getAllRootDownloadedCollection());

        // Cancel task downloading if it has.
        if (collectionDownloadTask != null) {
            Tab taskTab = collectionDownloadTask.getTab();
            // The active task is cancelled only if its collection is among the ids being deleted,
            // so a download of an unrelated collection keeps running.
            if (taskTab != null && deleteDownloadInfo.tabIds.contains(taskTab.getTabId())) {
                collectionDownloadTask.cancel();
            }
        }

        DownloadSharePreferences.getInstance().removeRootCollection(downloadable.getDownloadId());
        handleRemoveAllCollectionIds(deleteDownloadInfo);
        // When nothing is active or the task has completed, the next collection starts if the
        // connection and the Wi-Fi-only setting allow it.
        if (collectionDownloadTask == null || collectionDownloadTask.checkCompleteDownload()) {
            if (LVATabUtilities.isConnected()) {
                if (!SharedPreferences.getDownloadViaWifiSetting(LVATabUtilities.context)) {
                    downloadNextCollection();
                } else {
                    if (LVATabUtilities.isConnectedWifi()) {
                        downloadNextCollection();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each deletable id that resolves to a tab is removed, and every call receives the full set of
     * deletable video ids.
     */
    private void handleRemoveAllCollectionIds(DeleteDownloadInfo deleteDownloadInfo) {
        if (deleteDownloadInfo.tabIds != null && deleteDownloadInfo.tabIds.size() > 0) {
            Tab item;
            for (String id : deleteDownloadInfo.tabIds) {
                item = LVATabUtilities.vidAppTabs.get(id);
                if (item != null) {
                    DeleteResourceCollectionHelper.removeCollectionDownload(item, deleteDownloadInfo.videoIds);
                }
            }
        }
    }

    public boolean hasDownloaded(IParamDownload downloadable) {
        // isDownloadedCollectionRecursive also reports DOWNLOADED for a tab with no children and
        // no resources, so such a tab counts as downloaded.
        if (getDownloadStatus(downloadable) == DownloadStatus.DOWNLOADED) {
            return true;
        }
        return false;
    }

    public DownloadStatus getDownloadStatus(IParamDownload downloadable) {
        Tab tab = null;
        if (downloadable instanceof Tab) {
            tab = (Tab) downloadable;
        } else {
            tab = LVATabUtilities.vidAppTabs.get(downloadable.getDownloadId());
        }
        if (tab != null) {
            return CollectionDownloadHelper.isDownloadedCollectionRecursive(tab);
        }

        // UNKNOWN only when the downloadable resolves to no tab.
        return DownloadStatus.UNKNOWN;
    }

    public void onCollectionDownloaded(IParamDownload downloadable, int status) {
        if (downloadable == null) {
            return;
        }

        // 3: the collection has completed downloading
        if (status == DownloadHelper.STATUS_COMPLETED) {
            // A completion counts only when its id matches the top of the stack; any other
            // completed id leaves the stack unchanged.
            if (downloadCollectionIds != null && downloadCollectionIds.size() > 0) {
                String tabId = downloadCollectionIds.peek();
                if (downloadable != null && !TextUtils.isEmpty(tabId) && tabId.equals(downloadable.getDownloadId())) {
                    DownloadSharePreferences.getInstance().addPendingCollections(tabId, "downloaded");
                    // Removing the tab has done to further moving.
                    downloadCollectionIds.pop();

                    // Continue to move download on other item.
                    downloadNextCollection();
                }
            }
        }
    }

    /**
     * A non-empty stack keeps being worked; otherwise the stack is rebuilt from preferences. This
     * method and executeDownloadTab call each other, and the recursion stops because a rebuilt
     * stack is either null or has a "waiting" id on top.
     */
    private void downloadNextCollection() {
        if (downloadCollectionIds != null && !downloadCollectionIds.isEmpty()) {
            executeDownloadTab(downloadCollectionIds);
        } else {
            downloadCollectionIds = CollectionDownloadHelper.getCollectionReadyForDownload();
            if (downloadCollectionIds != null && downloadCollectionIds.size() > 0) {
                executeDownloadTab(downloadCollectionIds);
            }

            Utilities.reloadDownloadFragment();
        }
    }

    private void executeDownloadTab(Stack<String> downloadQueuedIds) {
        String tabId = null;
        String status = null;
        boolean isStackEmpty = downloadQueuedIds.isEmpty();
        if (!isStackEmpty) {
            tabId = downloadQueuedIds.peek();
            status = DownloadSharePreferences.getInstance().getStatusCollection(tabId);

            // Ids whose stored status is not "waiting" are popped. With [R, A, B], where B is
            // "downloaded" and A is "waiting", B is popped and A is executed. A null status ends
            // the loop and leaves that id to be executed.
            while (status != null && !status.equals("waiting")) {
                downloadQueuedIds.pop();
                isStackEmpty = downloadQueuedIds.isEmpty();
                if (!isStackEmpty) {
                    tabId = downloadQueuedIds.peek();
                    status = DownloadSharePreferences.getInstance().getStatusCollection(tabId);
                } else {
                    tabId = null;
                    status = null;
                }
            }
        }

        if (!TextUtils.isEmpty(tabId)) {
            Tab tabItem = LVATabUtilities.vidAppTabs.get(tabId);
            if (tabItem != null) {
                collectionDownloadTask = new CollectionDownloadTask();
                collectionDownloadTask.execute(tabItem);
            }
        } else {
            // Once every id has been popped, control goes back to downloadNextCollection to look
            // for another waiting root.
            downloadNextCollection();
        }
    }

    public void onVideoDownloaded(IParamDownload downloadable, int status) {
        if (collectionDownloadTask == null || downloadable == null)
            return;

        // 3: completed, 1: waiting for connection, otherwise failed
        if (status == DownloadHelper.STATUS_COMPLETED) {
            collectionDownloadTask.onCompletedVideo(downloadable.getDownloadId());
        } else {
            // Any status other than completed pauses the task before the cause is handled.
            collectionDownloadTask.pause();

            if (status == DownloadHelper.STATUS_WAITING_CONNECTION) {
                NetworkChangeReceiver.listenReconnectWifi(LVATabUtilities.context);
                LVATopToast.showPending();
            } else {
                // After a retry has been chosen once, the next failure only shows a toast and
                // resets the flag.
                if (isRetried) {
                    isRetried = false;
                    LVATopToast.showFail();
                } else if (status == DownloadHelper.STATUS_FAILED) {
                    String title = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.error_download_failed));
                    String message = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.error_cancel_or_retry_download));
                    String retry = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.retry));
                    String cancel = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.cancel));
                    ShowDialogMessage.showDialog(LVATabUtilities.mainActivity, title, message, (dialog, which) -> {
                        collectionDownloadTask.resume();
                        isRetried = true;
                    }, retry, (dialog, which) -> {
                        collectionDownloadTask.clearData();
                        // Every stored root is cancelled while collectionDownloadTask is still
                        // set, so cancelDownload can still check it and cancel it. Only after that
                        // is the field cleared.
                        cancelAllPendingDownloadCollection();
                        collectionDownloadTask = null;
                        LVATabUtilities.context.sendBroadcast(new Intent("action_download"));
                    }, cancel);
                } else {
                    String title = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.error_download_failed));
                    String message = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.error_cancel_or_retry_download));
                    String retry = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.retry));
                    String cancel = LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.cancel));
                    // Statuses other than STATUS_FAILED get the same dialog, but retry there does
                    // not set isRetried, so a repeat failure shows the dialog again.
                    ShowDialogMessage.showDialog(LVATabUtilities.mainActivity, title, message, (dialog, which) -> collectionDownloadTask.resume(), retry, (dialog, which) -> {
                        collectionDownloadTask.clearData();
                        cancelAllPendingDownloadCollection();
                        collectionDownloadTask = null;
                        LVATabUtilities.context.sendBroadcast(new Intent("action_download"));
                    }, cancel);
                }
            }
        }
    }

    private void cancelAllPendingDownloadCollection() {
        // Every stored root id goes through cancelDownload, which also removes that root from
        // preferences.
        Set<String> allTabIds = CollectionDownloadHelper.getAllPendingCollectionIds();
        if (allTabIds != null) {
            Tab tab;
            for (String id : allTabIds) {
                tab = LVATabUtilities.vidAppTabs.get(id);
                if (tab != null) {
                    cancelDownload(tab);
                }
            }
        }
    }

    public void onResourceDownloaded(IParamDownload downloadable, int status) {
        if (collectionDownloadTask == null || downloadable == null)
            return;

        if (status == DownloadHelper.STATUS_COMPLETED) {
            collectionDownloadTask.onCompletedResource(downloadable.getDownloadId());
        } else {
            // A failed resource pauses the task without any toast, dialog or reconnect listener.
            collectionDownloadTask.pause();
        }
    }

    public void onVideoCanceled(IParamDownload downloadable) {
        if (collectionDownloadTask == null || downloadable == null)
            return;

        // Cancellation is handled entirely by the task; no stack or preference change happens
        // here.
        collectionDownloadTask.onDownloadCanceled(downloadable);
    }
}
