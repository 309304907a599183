/*
 * Builds the downloaded-items list when execute is called. execute wraps getAllDownloadItems in an
 * Observable, hands it to the caller's observer, and tracks the subscription in a
 * CompositeDisposable that dispose clears. getAllDownloadItems takes standalone videos from
 * LVATabUtilities.vidAppVideos that VideoHelper reports as DOWNLOADED, and root collections from
 * DownloadSharePreferences whose whole tree is downloaded. It turns each into a TabItem through
 * createItem and then orders the list by time.
 */
package com.brideno.refactor.download.usecase;

import android.text.TextUtils;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.refactor.download.collection.CollectionDownloadHelper;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.video.VideoHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * Emits, once, every downloaded item as a TabItem, newest first: the videos downloaded on their
 * own and the downloaded root collections, each with its download time in seconds.
 * Videos stored as part of a collection, removed from the list or hidden are left out.
 */
public class GettingAllDownloadItemUseCase {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public GettingAllDownloadItemUseCase() {
    }

    public void execute(DisposableObserver<List<TabItem>> observer, Void params) {
        // No scheduler is set, so the callable runs on the thread calling execute and the observer
        // gets the list before execute returns.
        disposables.add(Observable.fromCallable(this::getAllDownloadItems).subscribeWith(observer));
    }

    /**
     * Releases the running observers; the use case stays usable.
     */
    public void dispose() {
        disposables.clear();
    }

    private List<TabItem> getAllDownloadItems() {
        List<TabItem> items = new ArrayList<>();
        Set<String> videoIds = new HashSet<>();
        for (Video video : LVATabUtilities.vidAppVideos.values()) {
            String videoId = video.getVideoId();
            // The set skips a second Video with an id already seen, and any non-empty stored
            // status, such as "collection" set when a collection is queued, leaves the video to
            // its collection.
            if (!videoIds.add(videoId) || !TextUtils.isEmpty(DownloadSharePreferences.getInstance().getStatusVideo(videoId))) {
                continue;
            }
            if (VideoHelper.getStatusDownload(video) == DownloadStatus.DOWNLOADED) {
                // File.lastModified is in milliseconds and is 0 for a missing file, so 123456 ms
                // becomes time 123 and a missing file gives time 0.
                java.io.File file = new java.io.File(VideoHelper.getUrlDownloadVideo(video));
                items.add(createItem("video", videoId, (int) (file.lastModified() / 1000)));
            }
        }

        for (Map.Entry<String, ?> root : DownloadSharePreferences.getInstance().getAllRootDownloadedCollection().entrySet()) {
            Tab tab = LVATabUtilities.vidAppTabs.get(root.getKey());
            if (tab != null && CollectionDownloadHelper.isDownloadedCollectionRecursive(tab) == DownloadStatus.DOWNLOADED) {
                // The stored value is read as milliseconds; a value that is not a Number gives
                // time 0, which sorts to the end.
                int time = root.getValue() instanceof Number ? (int) (((Number) root.getValue()).longValue() / 1000) : 0;
                items.add(createItem("collection", tab.getTabId(), time));
            }
        }

        // The comparator sorts by descending time, and Collections.sort is stable, so on equal
        // times videos stay ahead of collections because they were added first.
        java.util.Collections.sort(items, (first, second) -> Integer.compare(second.getTime(), first.getTime()));
        return items;
    }

    private static TabItem createItem(String type, String childId, int time) {
        TabItem item = new TabItem();
        item.setType(type);
        item.setChildId(childId);
        item.setTime(time);
        return item;
    }
}
