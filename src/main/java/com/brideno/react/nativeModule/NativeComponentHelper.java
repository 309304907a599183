/*
 * Turns the app's Video, Tab and Resource models into React Native WritableMaps for the JavaScript
 * side, and filters lists of TabItem by duration or tag. Ids are resolved through the static
 * LVATabUtilities.vidAppVideos and vidAppTabs lookups, so those must be filled before any id-based
 * method is called. getItem sends Tab and Video objects to getTab and getVideoType. getTab can
 * expand each child entry into a full video or nested tab map. filterSelectedKey turns the tags
 * selected in JavaScript into lists that it passes to filterTagKey.
 */
package com.brideno.react.nativeModule;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.brideno.core.IItem;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.refactor.download.usecase.GettingAllAudioDownloadItemUseCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods with no state of its own; every map it returns is newly built, so
 * callers may add keys without affecting other results.
 */
public class NativeComponentHelper {

    // Return Video
    public static WritableMap getVideoType(Video video) {
        // A null video yields null rather than an empty map. ItemId and VideoId both carry the
        // video id. TabId and TabName are left as empty strings because a bare video has no owning
        // tab here.
        WritableMap writableMap = new WritableNativeMap();
        if (video != null) {
            writableMap.putString("ItemId", video.getVideoId());
            writableMap.putString("VideoId", video.getVideoId());
            writableMap.putString("Title", video.getTitle());
            writableMap.putString("ThumbnailURL", video.getThumbnailURI("medium"));


            WritableMap thumbnail = new WritableNativeMap();
            thumbnail.putString("medium", video.getMediumThumbnail());
            writableMap.putMap("Thumbnails", thumbnail);
            writableMap.putString("SourceId", video.getSourceId());
            writableMap.putString("Duration", video.getVideoEntryTimeText());
            writableMap.putString("DataSource", video.getDataSource());
            writableMap.putString("ItemType", "video");
            writableMap.putString("InstructionalVideoId", video.getInstructionalVideoId());
            writableMap.putString("Description", video.getDescription());
            writableMap.putString("DurationSeconds", video.getDurationSeconds());
            writableMap.putString("StreamURL", video.getHlsFileUrl());
            writableMap.putString("MediaType", "mp4");
            writableMap.putString("TabId", "");
            writableMap.putString("TabName", "");
            // Locked is the inverse of purchased, so an unpurchased video is reported as locked.
            writableMap.putBoolean("IsLocked", !video.isPurchased());
        } else {
            return null;
        }

        return writableMap;
    }

    public static WritableMap getVideoType(String videoId) {
        // Looks the id up directly first, then retries with the id that
        // Utilities.getVideoIdFromSourceId derives from it. If both lookups miss, getVideoType
        // receives null and returns null.
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        if (video == null) {
            video = LVATabUtilities.vidAppVideos.get(Utilities.getVideoIdFromSourceId(videoId));
        }
        return getVideoType(video);
    }

    // Return Video
    public static WritableMap getVideo(Video matchedVideo) {
        return getVideoType(matchedVideo);
    }

    public static WritableMap getVideo(String videoId) {
        return getVideoType(videoId);
    }

    /**
     * Only Tab and Video are converted. A null item or any other IItem type returns null, and a
     * Tab is built with downWithItemRaw passed through.
     */
    public static WritableMap getItem(final IItem item, boolean downWithItemRaw) {
        WritableMap map = null;


        if (item instanceof Tab) {
            map = getTab((Tab) item, downWithItemRaw);
        } else if (item instanceof Video) {
            map = getVideoType((Video) item);
        }

        return map;

    }

    public static WritableMap getItem(final IItem item) {
        return getItem(item, false);
    }

    /**
     * Never returns null: for a null tab, or one with no resources or properties, the Resources
     * array and Properties map are present but empty.
     */
    public static WritableMap getResource(Tab tab) {
        WritableMap map = new WritableNativeMap();
        WritableArray array = new WritableNativeArray();
        if (tab != null) {
            List<Resource> resourceList = tab.getResources();
            if (resourceList != null && !resourceList.isEmpty()) {
                for (Resource resource : resourceList) {
                    array.pushMap(getResource(resource));
                }
            }
        }

        WritableMap properties = new WritableNativeMap();
        if (tab != null) {
            Map<String, String> propertiesList = tab.getProperties();
            if (propertiesList != null && !propertiesList.isEmpty()) {
                for (String key : propertiesList.keySet()) {
                    // Every property value is written as a string, keyed exactly as in the tab's
                    // map.
                    properties.putString(key, propertiesList.get(key));
                }
            }
        }
        map.putArray("Resources", array);
        map.putMap("Properties", properties);
        return map;
    }

    /**
     * Starts from the full video map of the audio item's child id and then overrides Title and
     * ItemType with audio values, adding MediaUrl and ResourceId. If the child video is unknown,
     * the result is null and no audio fields are set.
     */
    public static WritableMap getResource(GettingAllAudioDownloadItemUseCase.AudioTabItem audioTabItem) {
        WritableMap video = getVideo(audioTabItem.getChildId());
        if (video != null) {
            video.putString("MediaUrl", audioTabItem.getUrlPlay());
            video.putString("Title", audioTabItem.getTitle());
            video.putString("ItemType", "audio");
            video.putString("ResourceId", audioTabItem.getResourceId());
        }
        return video;
    }

    public static WritableMap getResource(Resource resource) {
        WritableMap map = new WritableNativeMap();
        // The resource must be non-null; getResource(Tab) passes list entries through without
        // checking them.
        map.putString("Type", resource.getType());
        map.putString("Title", resource.getTitle());
        map.putString("Url", resource.getFullUrl());
        return map;
    }


    // Return Collection Video
    public static WritableMap getTab(Tab matchedCollection, boolean downWithItemRaw) {

        // Each child becomes a summary map holding ChildId, Position, DataSource and Type, plus a
        // rawData map with the timing and rep fields. The tab-level fields are filled after the
        // loop. A null tab returns null.
        WritableMap writableMap = new WritableNativeMap();
        if (matchedCollection != null) {
            // Items
            WritableArray videos = new WritableNativeArray();
            for (TabItem item : matchedCollection.getItemList()) {
                WritableMap itemMap = new WritableNativeMap();
                itemMap.putString("ChildId", item.getChildId());
                itemMap.putInt("Position", item.getPosition());
                itemMap.putString("DataSource", item.getDataSource());
                itemMap.putString("Type", item.getType());

                WritableMap itemMapRaw = new WritableNativeMap();
                itemMapRaw.putString("ChildId", item.getChildId());
                itemMapRaw.putInt("Position", item.getPosition());
                itemMapRaw.putString("DataSource", item.getDataSource());
                itemMapRaw.putInt("PreExerciseCountInDuration", item.getPreExerciseCountInDuration());
                itemMapRaw.putInt("AlottedDuration", item.getAlottedDuration());
                itemMapRaw.putInt("RestTime", item.getTime());
                itemMapRaw.putInt("IsAlternate", item.getIsAlternate());
                itemMapRaw.putInt("RepNumber", item.getRepNumber());
                itemMapRaw.putString("Category", item.getCategory());
                itemMapRaw.putString("SubType", item.getSubType());

                itemMap.putMap("rawData", itemMapRaw);

                // With downWithItemRaw set, the summary map is nested under "Raw" inside the
                // resolved video or tab map instead of being pushed directly. Children whose id
                // resolves to nothing are dropped, so Items can be shorter than the item list.
                if (downWithItemRaw) {
                    if (item.getType().equals("video")) {
                        WritableMap videoMap = getVideo(item.getChildId());
                        if (videoMap != null) {
                            videoMap.putMap("Raw", itemMap);
                            videos.pushMap(videoMap);
                        }

                    } else {
                        // Nested tabs are expanded with downWithItemRaw false, so expansion stops
                        // one level deep and cannot recurse through cyclic tab references.
                        WritableMap innerTabMap = getTab(item.getChildId(), false);
                        if (innerTabMap != null) {
                            innerTabMap.putMap("Raw", itemMap);
                            videos.pushMap(innerTabMap);
                        }
                    }
                } else {
                    videos.pushMap(itemMap);
                }
            }

            writableMap.putString("TabId", matchedCollection.getTabId());
            writableMap.putString("ItemId", matchedCollection.getTabId());
            writableMap.putString("ItemType", matchedCollection.getType());
            writableMap.putString("Title", matchedCollection.getName());
            writableMap.putString("Description", matchedCollection.getDescription());
            writableMap.putString("ThumbnailURL", matchedCollection.getThumbnailURI("medium"));
            WritableMap thumbnail = new WritableNativeMap();
            thumbnail.putString("medium", matchedCollection.getMediumThumbnail());
            writableMap.putMap("Thumbnails", thumbnail);

            writableMap.putString("DataSource", matchedCollection.getDataSource());
            writableMap.putString("TabType", matchedCollection.getType());
            writableMap.putArray("Items", videos);
            // A tab is locked only when it requires sign-in and the user is not logged in. A tab
            // that does not require sign-in is never locked, whatever its purchase state.
            writableMap.putBoolean("IsLocked", matchedCollection.isLockedUntilSignInTab() && !CheckoutApp.loggedIn() );
            writableMap.putString("SourceId", matchedCollection.getSourceId());
            writableMap.putString("name", "collection");

            WritableMap properties = new WritableNativeMap();
            // CanFavourite is written before the tab's own properties, so a property with that key
            // replaces it with a string value.
            properties.putBoolean("CanFavourite", matchedCollection.canFavorite());

            Map<String, String> propertiesList = matchedCollection.getProperties();
            if (propertiesList != null && !propertiesList.isEmpty()) {
                for (String key : propertiesList.keySet()) {
                    properties.putString(key, propertiesList.get(key));
                }
            }

            writableMap.putMap("Properties", properties);
            // "raw" repeats the Properties map without CanFavourite and adds the Resources list
            // built by getResource(Tab).
            writableMap.putMap("raw", getResource(matchedCollection));
        } else {
            return null;
        }

        return writableMap;
    }

    public static WritableMap getTab(String tabId, boolean downWithItemRaw) {

        // An unknown tab id gives null from the lookup, and getTab then returns null.
        Tab matchedCollection = LVATabUtilities.vidAppTabs.get(tabId);

        return getTab(matchedCollection, downWithItemRaw);
    }

    /**
     * Keeps items in source order whose video duration lies in the inclusive range min to max.
     * Items with no known video, or with a null duration, are dropped.
     */
    public static List<TabItem> filterDurationKey(List<TabItem> source, int min, int max) {
        List<TabItem> results = new ArrayList<>();
        for (TabItem item : source) {
            Video video = LVATabUtilities.vidAppVideos.get(item.getChildId());
            if (video != null && video.getDurationSeconds() != null) {
                int videoDuration = 0;
                try {
                    // An unparsable duration stays 0. With min 0 and max 300, a duration of "abc"
                    // is kept; with min 60, it is dropped.
                    videoDuration = Integer.parseInt(video.getDurationSeconds());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (videoDuration >= min && videoDuration <= max) {
                    results.add(item);
                }
            }
        }
        return results;
    }

    /**
     * Keeps an item if its video or tab tag contains any key, ignoring case, so this is an OR
     * across keys. The match is a substring test: key "arm" matches the tag "warm-up". Results are
     * ordered by the first key that matched, then by source order. The contains check adds each
     * item at most once. An empty key list returns an empty list.
     */
    public static List<TabItem> filterTagKey(List<TabItem> source, List<String> keys) {
        List<TabItem> results = new ArrayList<>();
        for (String key : keys) {
            for (TabItem item : source) {
                // Any type other than "video" is looked up as a tab.
                if (item.getType().equals("video")) {
                    Video video = LVATabUtilities.vidAppVideos.get(item.getChildId());
                    if (video != null && video.getTag().toLowerCase().contains(key.toLowerCase()) &&
                            !results.contains(item)) {
                        results.add(item);
                    }
                } else {
                    Tab tab = LVATabUtilities.vidAppTabs.get(item.getChildId());
                    if (tab != null && tab.getTag().toLowerCase().contains(key.toLowerCase()) &&
                            !results.contains(item)) {
                        results.add(item);
                    }
                }
            }
        }

        return results;
    }

    public static List<TabItem> filterSelectedKey(List<TabItem> source, ReadableArray keys) {
        List<TabItem> results = new ArrayList<>();
        // In this mode all selected Tag values form a single list for filterTagKey. With no tags
        // selected, the result stays empty.
        if (ConditionUsingFeature.allowFilterMatchAllTagsSelected()) {
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < keys.size(); i++) {
                ReadableMap map = keys.getMap(i);
                if (map != null && map.getString("Tag") != null) {
                    tags.add(map.getString("Tag"));
                }
            }

            if (!tags.isEmpty()) {
                results = NativeComponentHelper.filterTagKey(source, tags);
            }
        } else {
            // Group the selected tags by category, then filter category by category
            Map<String, List<String>> tagsByCategory = new HashMap<>();
            for (int i = 0; i < keys.size(); i++) {
                ReadableMap map = keys.getMap(i);
                if (map != null) {
                    // Scans the keys only to find Category. Entries with an empty category or no
                    // Tag are ignored.
                    ReadableMapKeySetIterator iterator = map.keySetIterator();
                    while (iterator.hasNextKey()) {
                        String key = iterator.nextKey();
                        if (key.equals("Category")) {
                            String category = map.getString(key);
                            if (!TextUtils.isEmpty(category) && map.getString("Tag") != null) {
                                // Tags accumulate per category. For example, {Level, beginner},
                                // {Focus, arms} and {Focus, legs} give Level:[beginner] and
                                // Focus:[arms, legs].
                                List<String> categoryTags = tagsByCategory.get(category);
                                if (categoryTags == null) {
                                    categoryTags = new ArrayList<>();
                                }
                                categoryTags.add(map.getString("Tag"));
                                tagsByCategory.put(category, categoryTags);
                            }
                        }
                    }
                }
            }

            if (!tagsByCategory.isEmpty()) {
                // Each category filters the previous result, so an item must match at least one
                // tag in every category. In the example above, an item needs "beginner" and either
                // "arms" or "legs". HashMap gives no fixed category order.
                for (List<String> value : tagsByCategory.values()) {
                    if (!value.isEmpty()) {
                        // An empty intermediate result makes the next category filter the full
                        // source again rather than the empty list.
                        if (results.isEmpty()) {
                            results = NativeComponentHelper.filterTagKey(source, value);
                        } else {
                            results = NativeComponentHelper.filterTagKey(results, value);
                        }
                    }
                }
            }

        }
        return results;
    }


}
