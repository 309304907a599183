package com.brideno.refactor.download.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.brideno.core.LVATabUtilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Persistent download state, kept in three preference files: the status of each collection
 * ("waiting" or "downloaded"), the root collections the user asked to download (with the time
 * they were added) and the status of each video ("collection", "downloaded",
 * "hide_from_downloaded"; no entry means a video downloaded on its own). The byte size of each
 * finished video file is kept too, since the video models are reloaded without it.
 */
public class DownloadSharePreferences {
    private static final String PREF_COLLECTIONS = "download_collections";
    private static final String PREF_ROOT_COLLECTIONS = "download_root_collections";
    private static final String PREF_VIDEOS = "download_videos";
    private static final String PREF_VIDEO_SIZES = "download_video_sizes";

    private static DownloadSharePreferences instance;

    private DownloadSharePreferences() {
    }

    public static DownloadSharePreferences getInstance() {
        if (instance == null) {
            instance = new DownloadSharePreferences();
        }
        return instance;
    }

    private SharedPreferences preferences(String name) {
        return LVATabUtilities.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * @return "waiting", "downloaded" or "" when the collection is not queued; never null
     */
    public String getStatusCollection(String tabId) {
        return preferences(PREF_COLLECTIONS).getString(tabId, "");
    }

    public void addPendingCollections(String tabId, String status) {
        preferences(PREF_COLLECTIONS).edit().putString(tabId, status).apply();
    }

    public void removeCollection(String tabId) {
        preferences(PREF_COLLECTIONS).edit().remove(tabId).apply();
    }

    /**
     * Records a root collection with the time (milliseconds) it was added, keeping the first time
     * when it is already saved. Times are kept distinct, so requests made in the same instant
     * still download in the order they were made.
     */
    public void addRootCollection(String tabId) {
        SharedPreferences preferences = preferences(PREF_ROOT_COLLECTIONS);
        if (!preferences.contains(tabId)) {
            // The time is at least one more than every saved time. For example, with saved times
            // 1000 and 1001 and a clock reading 1000, the stored time is 1002.
            long time = System.currentTimeMillis();
            for (Object saved : preferences.getAll().values()) {
                time = Math.max(time, toLong(saved) + 1);
            }
            preferences.edit().putLong(tabId, time).apply();
        }
    }

    /**
     * @return the saved root collection ids as keys, oldest first, each mapped to the time
     * (milliseconds) it was added
     */
    public Map<String, ?> getAllRootDownloadedCollection() {
        List<Map.Entry<String, ?>> entries = new ArrayList<>(preferences(PREF_ROOT_COLLECTIONS).getAll().entrySet());
        // Values that are not numbers count as 0 and sort first.
        java.util.Collections.sort(entries, (first, second) -> Long.compare(toLong(first.getValue()), toLong(second.getValue())));
        Map<String, Object> roots = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : entries) {
            roots.put(entry.getKey(), entry.getValue());
        }
        return roots;
    }

    private static long toLong(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public void removeRootCollection(String tabId) {
        preferences(PREF_ROOT_COLLECTIONS).edit().remove(tabId).apply();
    }

    /**
     * @return "", "collection", "downloaded" or "hide_from_downloaded"; never null
     */
    public String getStatusVideo(String videoId) {
        return preferences(PREF_VIDEOS).getString(videoId, "");
    }

    public void addPendingVideos(String videoId, String status) {
        preferences(PREF_VIDEOS).edit().putString(videoId, status).apply();
    }

    public void removeVideo(String videoId) {
        preferences(PREF_VIDEOS).edit().remove(videoId).apply();
    }

    /**
     * Forgets every collection, root collection and video status.
     */
    public void clear() {
        // The video file sizes are kept in a fourth file, which is left as it is.
        for (String name : new String[]{PREF_COLLECTIONS, PREF_ROOT_COLLECTIONS, PREF_VIDEOS}) {
            preferences(name).edit().clear().apply();
        }
    }

    public void saveVideoFileSize(String videoId, long size) {
        preferences(PREF_VIDEO_SIZES).edit().putLong(videoId, size).apply();
    }

    /**
     * @return the size of the finished video file, -1 when none was saved
     */
    public long getVideoFileSize(String videoId) {
        // Sizes are stored only through saveVideoFileSize, so -1 means none was recorded for this
        // id.
        return preferences(PREF_VIDEO_SIZES).getLong(videoId, -1);
    }
}
