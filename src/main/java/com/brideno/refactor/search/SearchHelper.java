/*
 * Turns a React Native request map into a SearchParam and runs it over the loaded content.
 * candidates builds bare TabItems from the shared vidAppTabs and vidAppVideos maps. Text matching
 * and the optional tag filter then narrow them. The survivors are split into videos and
 * collections, the duration range is applied to videos only, and each is turned back into a JS
 * map. Both public methods catch runtime errors and answer null, so the JS side has to handle a
 * null result. The shared maps are only read here.
 */
package com.brideno.refactor.search;

import android.util.Log;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.react.nativeModule.NativeComponentHelper;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Searches the loaded videos and collections for the JS search and filter screens.
 */
public class SearchHelper {
    /**
     * Reads the request: "searchText", "tabId" (search inside that collection only),
     * "selectedTags" (array of {Category, Tag}), "minDuration" and "maxDuration" (seconds); all
     * optional. Null when the request cannot be read.
     */
    public static SearchParam getSearchParam(ReadableMap params) {
        if (params == null) {
            return null;
        }
        try {
            HashMap<String, Object> keys = params.toHashMap();
            // An absent or null text becomes empty. After the trim below, whitespace-only text is
            // empty too, which getResult treats as matching everything.
            String text = keys.containsKey("searchText") && params.getString("searchText") != null ? params.getString("searchText") : "";
            String tabId = keys.containsKey("tabId") ? params.getString("tabId") : null;
            ReadableArray tags = keys.containsKey("selectedTags") ? params.getArray("selectedTags") : null;
            // JS numbers arrive as doubles and are truncated, so 90.7 becomes 90. The defaults 0
            // and Integer.MAX_VALUE mean "no bound", which lets getResult skip the duration
            // filter.
            int min = keys.containsKey("minDuration") ? (int) params.getDouble("minDuration") : 0;
            int max = keys.containsKey("maxDuration") ? (int) params.getDouble("maxDuration") : Integer.MAX_VALUE;
            return new SearchParam(text.trim(), tabId, tags, min, max);
        } catch (RuntimeException e) {
            Log.e("BRIDENO", "Search request not readable", e);
            return null;
        }
    }

    /**
     * Items whose title or description contains the text (ignoring case), that carry the selected
     * tags and, for videos, last within the duration range. Returns {videos, collections}, or null
     * on error.
     */
    public static WritableArray[] getResult(SearchParam param) {
        try {
            List<TabItem> items = candidates(param.tabId);
            List<TabItem> matches = new ArrayList<>();
            // Lowercased with the same default locale that matchesText applies to titles and
            // descriptions, so both sides use one case mapping.
            String text = param.text.toLowerCase(Locale.getDefault());
            for (TabItem item : items) {
                // Empty text keeps every candidate, so a request with only tags or only a duration
                // still starts from the full set.
                if (text.isEmpty() || matchesText(item, text)) {
                    matches.add(item);
                }
            }
            // Null and empty tag arrays both mean no tag filter.
            if (param.selectedTags != null && param.selectedTags.size() > 0) {
                matches = NativeComponentHelper.filterSelectedKey(matches, param.selectedTags);
            }

            List<TabItem> videoItems = new ArrayList<>();
            List<TabItem> collectionItems = new ArrayList<>();
            for (TabItem item : matches) {
                if (item.isCollection()) {
                    collectionItems.add(item);
                } else {
                    videoItems.add(item);
                }
            }
            // Runs only when the request set at least one bound. Collections were already split
            // off, so they are never dropped by duration.
            if (param.minDuration > 0 || param.maxDuration < Integer.MAX_VALUE) {
                videoItems = NativeComponentHelper.filterDurationKey(videoItems, param.minDuration, param.maxDuration);
            }

            WritableArray videos = new WritableNativeArray();
            for (TabItem item : videoItems) {
                // An id that no longer maps to a loaded video is dropped rather than pushed as an
                // empty entry.
                Video video = LVATabUtilities.vidAppVideos.get(item.getChildId());
                if (video != null) {
                    videos.pushMap(NativeComponentHelper.getItem(video));
                }
            }
            WritableArray collections = new WritableNativeArray();
            for (TabItem item : collectionItems) {
                Tab tab = LVATabUtilities.vidAppTabs.get(item.getChildId());
                if (tab != null) {
                    collections.pushMap(NativeComponentHelper.getItem(tab));
                }
            }
            // Index 0 holds videos and index 1 holds collections, the order the callers read.
            return new WritableArray[]{videos, collections};
        } catch (RuntimeException e) {
            Log.e("BRIDENO", "Search failed", e);
            return null;
        }
    }

    /**
     * Every item below the collection (searched through its sub-collections), or every loaded
     * video and non-main collection.
     */
    private static List<TabItem> candidates(String tabId) {
        List<TabItem> items = new ArrayList<>();
        // An unknown tabId finds no scope and falls through to the global search below, the same
        // as no tabId.
        Tab scope = tabId == null ? null : LVATabUtilities.vidAppTabs.get(tabId);
        if (scope != null) {
            for (String id : scope.getAllChildIdsRecursive()) {
                // The scope's own id is skipped in case the recursive list contains it, so a
                // collection is never a result of searching inside itself.
                if (id.equals(scope.getTabId())) {
                    continue;
                }
                // The tab map is checked first, so an id present in both maps counts as a
                // collection. An id in neither map is left out.
                if (LVATabUtilities.vidAppTabs.containsKey(id)) {
                    items.add(item(id, "collection"));
                } else if (LVATabUtilities.vidAppVideos.containsKey(id)) {
                    items.add(item(id, "video"));
                }
            }
            return items;
        }
        for (Video video : LVATabUtilities.vidAppVideos.values()) {
            items.add(item(video.getVideoId(), "video"));
        }
        for (Tab tab : LVATabUtilities.vidAppTabs.values()) {
            // Main tabs never appear in global results; only other collections and all videos do.
            if (!tab.isMainTab()) {
                items.add(item(tab.getTabId(), "collection"));
            }
        }
        return items;
    }

    private static TabItem item(String childId, String type) {
        // Carries only the child id and type, the two values the rest of the search reads from it.
        TabItem item = new TabItem();
        item.setChildId(childId);
        item.setType(type);
        return item;
    }

    private static boolean matchesText(TabItem item, String text) {
        String title;
        String description;
        // The lookup map is chosen by the item's type; candidates only creates an item whose id is
        // in the matching map.
        if (item.isCollection()) {
            Tab tab = LVATabUtilities.vidAppTabs.get(item.getChildId());
            title = tab.getTitle();
            description = tab.getDescription();
        } else {
            Video video = LVATabUtilities.vidAppVideos.get(item.getChildId());
            title = video.getTitle();
            description = video.getDescription();
        }
        Locale locale = Locale.getDefault();
        // Either field may match. For example, text "yoga" matches the title "Morning Yoga" after
        // lowercasing.
        return title.toLowerCase(locale).contains(text) || description.toLowerCase(locale).contains(text);
    }
}
