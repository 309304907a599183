/*
 * Resolves a browse-API response to a cached Video or Tab from the static maps in LVATabUtilities,
 * and builds the request body for watchlist or favorites calls. getItemWithItemIdIsHighPriority
 * first probes the map chosen by itemType with itemId, then falls back to getItem. getItem picks
 * getTab or getVideo by type, or tries video before tab when the type is empty. getVideo and
 * getTab each try several id fields in turn and stop at the first hit. getBody copies type, data
 * source and ids from whichever cached entry matches the content id, then adds a custom URL and
 * the stored access token when they are non-empty.
 */
package com.brideno.helper;

import android.text.TextUtils;

import com.brideno.core.IItem;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.api.modules.body.BrowseBody;
import com.brideno.core.api.modules.response.BrowseResponse;

public class WatchlistAndFavoriteHelper {

    /**
     * Returns null when no lookup matches. Example: itemType "Tab" lowercases to "tab", so the tab
     * map is probed with itemId; on a miss, getItem routes to getTab, which tries the source-based
     * keys as well.
     */
    public static IItem getItemWithItemIdIsHighPriority(BrowseResponse item) {
        IItem result;

        if (!TextUtils.isEmpty(item.itemType)) {
            // matches() must cover the whole string, so only exactly "collection" or "tab" select
            // the tab branch; "tabs" or "video" go to the video branch.
            if (item.itemType.toLowerCase().matches("collection|tab")) {
                // Tab
                Tab tab = LVATabUtilities.vidAppTabs.get(item.itemId);
                if (tab != null) {
                    return tab;
                }
            } else {
                Video video = LVATabUtilities.vidAppVideos.get(item.itemId);
                if (video != null) {
                    return video;
                }
            }

            return getItem(item);
        }

        // With an empty or null itemType, an id present in both maps resolves to the Video,
        // because the video lookup runs first.
        result = getVideo(item);
        if (result == null) {
            result = getTab(item);
        }

        return result;
    }

    /**
     * Same type rule as above, without the direct itemId probe; can return null.
     */
    public static IItem getItem(BrowseResponse item) {
        IItem result;

        if (!TextUtils.isEmpty(item.itemType)) {
            if (item.itemType.toLowerCase().matches("collection|tab")) {
                // Tab
                return getTab(item);
            } else {
                return getVideo(item);
            }
        }

        result = getVideo(item);
        if (result == null) {
            result = getTab(item);
        }

        return result;
    }

    /**
     * Lookup order is itemId, videoId, then sourceVideoId and sourceItemId converted through
     * Utilities.getVideoIdFromSourceId; each later step runs only while nothing has been found.
     */
    public static Video getVideo(BrowseResponse item) {
        Video video = LVATabUtilities.vidAppVideos.get(item.itemId);
        if (video == null && item.videoId != null) {
            video = LVATabUtilities.vidAppVideos.get(item.videoId);
        }
        if (video == null && item.sourceVideoId != null) {
            String videoId = Utilities.getVideoIdFromSourceId(item.sourceVideoId);
            video = LVATabUtilities.vidAppVideos.get(videoId);
        }
        if (video == null && item.sourceItemId != null) {
            String videoId = Utilities.getVideoIdFromSourceId(item.sourceItemId);
            video = LVATabUtilities.vidAppVideos.get(videoId);
        }

        return video;
    }

    public static Tab getTab(BrowseResponse item) {
        Tab tab = LVATabUtilities.vidAppTabs.get(item.itemId);
        if (tab == null) {
            // The raw sourceItemId, turned into a string, is tried as a tab key before its
            // converted form.
            String tabId = String.valueOf(item.sourceItemId);
            tab = LVATabUtilities.vidAppTabs.get(tabId);
        }
        if (tab == null) {
            String tabId = Utilities.getTabIdFromSourceId(item.sourceItemId);
            tab = LVATabUtilities.vidAppTabs.get(tabId);
        }

        return tab;
    }

    /**
     * Fields stay unset when contentId is in neither map; only itemId is always filled.
     */
    public static BrowseBody getBody(String contentId, boolean isWatchlistBody) {
        BrowseBody browseBody = new BrowseBody();
        browseBody.itemId = contentId;

        // Find id in vidAppVideos
        Video video = LVATabUtilities.vidAppVideos.get(browseBody.itemId);
        if (video != null) {
            browseBody.itemType = video.getType();
            browseBody.dataSource = video.getDataSource();
            browseBody.sourceItemId = video.getSourceId();
            // For the "VHX" data source on a watchlist body, the source id fills both videoId and
            // sourceVideoId; in every other case videoId is the video's own id and sourceVideoId
            // is left unset.
            if (LVATabUtilities.getDataSource().equals("VHX") && isWatchlistBody) {
                browseBody.videoId = video.getSourceId();
                browseBody.sourceVideoId = video.getSourceId();
            } else {
                browseBody.videoId = video.getVideoId();
            }
        } else {
            // Find id in vidAppTabs
            Tab tab = LVATabUtilities.vidAppTabs.get(browseBody.itemId);
            // A tab match sets no videoId.
            if (tab != null) {
                browseBody.itemType = tab.getType();
                browseBody.dataSource = tab.getDataSource();
                browseBody.sourceItemId = tab.getSourceId();
            }
        }

        // Set custom url
        if (isWatchlistBody) {
            String url = LVATabUtilities.getAppProperty("CustomWatchlistURL");
            if (!TextUtils.isEmpty(url)) {
                browseBody.customWatchlistURL = url;
            }
        } else {
            String url = LVATabUtilities.getAppProperty("CustomFavoritesURL");
            if (!TextUtils.isEmpty(url)) {
                browseBody.customFavoritesURL = url;
            }
        }

        // The token is attached only when one is stored and non-empty.
        String accessToken = SharedPreferences.getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            browseBody.accessToken = accessToken;
        }
        return browseBody;
    }
}
