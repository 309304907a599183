/*
 * Holds one content tab: its child entries live in a map inherited from CoreTab, and getItemList
 * turns them into a list for display, sorted by position. Depending on template, data source and
 * properties, getItemList first adds entries to that map: items built from playlist ids, featured
 * and latest sections, author or category collections, downloaded videos, or typed groups. The
 * load checks look up child ids in the shared static caches LVATabUtilities.vidAppVideos and
 * vidAppTabs, so they only give true once those caches are filled. The class also exposes download
 * parameters, and a parcel form made of seven strings that the parcel constructor must read back
 * in the order writeToParcel writes them.
 */
package com.brideno.core;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.helper.Config;
import com.brideno.refactor.download.data.DataDownloadType;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.data.IParamDownload;
import com.brideno.refactor.download.video.VideoHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A tab always acts as a collection: it reports DataDownloadType.COLLECTION for downloads and
 * crosses process boundaries as a parcel of seven strings.
 */
public class Tab extends CoreTab implements IParamDownload, Parcelable {
    /**
     * Reused by every getItemList call, which clears it and refills it, so a caller holding the
     * list from an earlier call sees it change; the today branch instead returns a new local list
     * and leaves this one empty.
     */
    private List<TabItem> itemList = new ArrayList<>();
    /**
     * Kept as the raw string and parsed only when read, so a bad value never fails on set.
     */
    private String modularViewDisplayLimit;

    public Tab() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one side without
     * the other shifts every later field. The seventh string is the thumbnail URI that was already
     * resolved on write, so it is stored back as thumbnails. Fields not in the parcel keep their
     * defaults.
     */
    private Tab(Parcel in) {
        setTabId(in.readString());
        setName(in.readString());
        setDataSource(in.readString());
        setSourceId(in.readString());
        setType(in.readString());
        setDescription(in.readString());
        setThumbnails(in.readString());
    }

    public void setModularViewDisplayLimit(String modularViewDisplayLimit) {
        this.modularViewDisplayLimit = modularViewDisplayLimit;
    }

    /**
     * Parses on each call: "12" gives 12, while "0", "-3", "abc" or null (parseInt throws
     * NumberFormatException) all give LVAConstants.ModularViewDisplayLimit.
     */
    public int getModularViewDisplayLimit() {
        try {
            int number = Integer.parseInt(this.modularViewDisplayLimit);
            return number > 0 ? number : LVAConstants.ModularViewDisplayLimit;
        } catch (Exception e) {
            return LVAConstants.ModularViewDisplayLimit;
        }
    }

    /**
     * A null child map counts as loaded. Otherwise the method returns false at the first child
     * whose id is not yet in the matching shared cache, and only after every child passes does it
     * apply the empty-tab check for the data source.
     */
    public Boolean allVideosAreLoaded() {
        Map<String, TabItem> tabItems = getTabItems();
        if(tabItems == null) {
            return true;
        }
        for (Map.Entry<String, TabItem> entry : tabItems.entrySet()) {
            // Video children are looked up by child id in the shared video cache; a miss is logged
            // and ends the check.
            if (entry.getValue().getType().equals("video") && LVATabUtilities.vidAppVideos.get(entry.getValue().getChildId()) == null) {
                Log.e("BRIDENO", "Checking video - TabId - " + entry.getValue().getTabId());
                Log.e("BRIDENO", "Checking video - ChildId - " + entry.getValue().getChildId());
                Log.e("BRIDENO", "Checking video - Video Result - " + LVATabUtilities.vidAppVideos.get(entry.getValue().getChildId()));
                return false;
            }

            // Collection and tab children must have their own tab object in the shared tab cache.
            if ((entry.getValue().getType().equals("collection") || entry.getValue().getType().equals("tab")) && LVATabUtilities.vidAppTabs.get(entry.getValue().getChildId()) == null) {
                Log.e("BRIDENO", "Checking collection - ChildId - " + entry.getValue().getChildId());
                Log.e("BRIDENO", "Checking collection - Tab Result - " + LVATabUtilities.vidAppTabs.get(entry.getValue().getChildId()));
                return false;
            }
        }

        if (isPivotshareTabWithVideosStillToBeLoaded()) {
            return false;
        }

        return true;
    }

    /**
     * A coarser check than allVideosAreLoaded: it only needs the shared video cache to hold at
     * least one video, not every child of this tab.
     */
    public boolean isAllVideosAreLoaded() {
        if (LVATabUtilities.vidAppVideos.size() == 0) {
            return false;
        }

        if (isPivotshareTabWithVideosStillToBeLoaded()) {
            return false;
        }

        return true;
    }

    /**
     * True only for a tab of the data source named in the check whose child map is still empty,
     * unless it is the search screen or uses the horizontal scroll template, which both count as
     * loaded.
     */
    public Boolean isPivotshareTabWithVideosStillToBeLoaded() {
        if (getDataSource().equals("Pivotshare")) {

            if (getTabId().equals("SearchScreen")) {
                return false;
            }

            // the Videos (Horizontal Scroll) template is not checked for loaded videos
            if (!getTemplateName().equals("Videos (Horizontal Scroll)")) {
                if (getTabItems().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks only template "3" when the app-wide data source is one of the two literals; every
     * other case reports loaded. It takes the first child in the map's iteration order, not the
     * lowest position, looks up that child's tab, and needs that tab's first child video to be in
     * the video cache.
     */
    public Boolean allYouTubeInformationIsLoaded() {
        Map<String, TabItem> tabItems = getTabItems();
        if(tabItems == null) {
            return true;
        }
        if (getTemplateId().equals("3") && (LVATabUtilities.getDataSource().equals("DAP") || LVATabUtilities.getDataSource().equals("VidApp"))) {
            //get the first tab on the page
            if(tabItems.isEmpty()) {
                return true;
            }
            Map.Entry<String, TabItem> firstTab = tabItems.entrySet().iterator().next();
            Tab tabModel = LVATabUtilities.vidAppTabs.get(firstTab.getValue().getChildId());
            if (tabModel != null && tabModel.getTabItems() != null && !tabModel.getTabItems().isEmpty()) {
                //get the first video on the tab
                Map.Entry<String, TabItem> firstVideo = tabModel.getTabItems().entrySet().iterator().next();
                Video video = LVATabUtilities.vidAppVideos.get(firstVideo.getValue().getChildId());
                if (video == null) {
                    return false;
                }
                return true;
            }
            return true;
        }
        return true;
    }

    /**
     * Appends every map value to itemList without clearing it first, so callers must clear the
     * list before calling. Sorting is ascending by position; if sorting throws, the exception is
     * printed and the list stays in insertion order.
     */
    private void loadItemsIntoList() {
        Map<String, TabItem> tabItems = getTabItems();
        if(tabItems == null) {
            return;
        }
        if (tabItems.size() > 0) {
            itemList.addAll(tabItems.values());
            try {
                Collections.sort(itemList, new Comparator<TabItem>() {
                    public int compare(TabItem e1, TabItem e2) {
                        return e1.getPosition() - e2.getPosition();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Branches are tried in a fixed order: purchased-only filter, today filter, template "3"
     * playlist ids, the three home, author and category source ids, downloads, typed groups, and
     * finally the plain sorted map. Most branches also write into the map from getTabItems, so
     * later calls see those added entries.
     */
    public List<TabItem> getItemList() {
        Map<String, TabItem> tabItems = getTabItems();
        if(tabItems == null) {
            // With no child map the field is returned as it is, which may still hold items from an
            // earlier call.
            return itemList;
        }
        // Without this clear, each call would append the same items again, because itemList
        // outlives the call.
        if (itemList != null && itemList.size() > 0) {
            itemList.clear();
        }

        // Keeps a video child only if its Video resolves and is purchased, and a collection child
        // only if its Tab resolves and is purchased. The result is sorted by TabItem's natural
        // ordering rather than the position comparator.
        if (isOnlyDisplayPurchasedContent()) {
            for (TabItem item : tabItems.values()) {
                if (!item.isCollection()) {
                    Video video = item.getVideo();
                    if (video != null && video.isPurchased()) {
                        this.itemList.add(item);
                    }
                    // Stops a non-collection item from falling through to the collection check
                    // below.
                    continue;
                }

                Tab tab = item.getTab();
                if (tab != null && tab.isPurchased()) {
                    this.itemList.add(item);
                }
            }

            Collections.sort(itemList);
            return itemList;
        }

        if (isTodayTab()) {
            // This local list shadows the field, so the field stays cleared and each call returns
            // a new list.
            ArrayList<TabItem> itemList = new ArrayList<>();
            Calendar todayCal = Calendar.getInstance();
            for (TabItem item : tabItems.values()) {

                Video video = item.getVideo();
                if (video != null) {
                    Log.d("BRIDENO", "getItemList: " + video.getSourceDateUploaded());
                    Calendar uploadCal = video.getSourceDateUploaded();
                    // Same-day test on day of month, month and year against
                    // Calendar.getInstance(); for example, an upload on 5 March matches only when
                    // today is 5 March of the same year. Videos with no upload date are dropped.
                    if (uploadCal != null && uploadCal.get(Calendar.DAY_OF_MONTH) == todayCal.get(Calendar.DAY_OF_MONTH) && uploadCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR) && uploadCal.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH)) {
                        itemList.add(item);
                    }
                }
            }
            return itemList;
        }

        if (isTodayTab()) {
            Calendar todayCal = Calendar.getInstance();
            for (TabItem item : tabItems.values()) {

                Video video = item.getVideo();
                if (video != null) {
                    Log.d("BRIDENO", "getItemList: " + video.getSourceDateUploaded());
                    Calendar uploadCal = video.getSourceDateUploaded();
                    if (uploadCal != null && uploadCal.get(Calendar.DAY_OF_MONTH) == todayCal.get(Calendar.DAY_OF_MONTH) && uploadCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR) && uploadCal.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH)) {
                        itemList.add(item);
                    }
                }

            }
            return itemList;
        }


        // For template "3" with this data source, the comma-separated PlaylistIds property becomes
        // collection items keyed "0", "1" and so on. For example, "a,b,c" gives child ids a, b and
        // c at positions 1, 2 and 3. Parts are not trimmed, and repeated calls overwrite the same
        // keys instead of adding more.
        boolean isIndexItemsCollectionSection = getTemplateId().equals("3");
        if (isIndexItemsCollectionSection && getDataSource().equals("VidApp")) {
            if (this.getProperties().get("PlaylistIds") != null) {
                String playlistArray[] = this.getProperties().get("PlaylistIds").split(",");
                for (int i = 0; i < playlistArray.length; i++) {
                    TabItem item = new TabItem();
                    item.setChildId(playlistArray[i]);
                    item.setType("collection");
                    item.setPosition(i + 1);
                    tabItems.put(String.valueOf(i), item);
                }
            }
            // Every map value goes into the list, including entries stored under keys other than
            // the index keys.
            loadItemsIntoList();
            return itemList;
        } else if (getDataSource().equals("Pivotshare") && getSourceId().equals("home")) {

            // The next free position: the feature item takes 0, and each section header or item
            // added after it takes the next value of record.
            int record = 0;

            if (IntegrationPivotshare.featureMedia.size() > 0) {

                TabItem item = new PivotShareCarouserTabItem();
                item.setDataSource("Pivotshare");
                item.setType("feature");
                item.setTabId(this.getTabId());
                item.setPosition(0);
                item.setChildId("featuredMediaTab");

                tabItems.put("FeatureMedia", item);
                record = 1;
            }

            // The featured collections section is built only when both properties are non-empty
            // and at least one is not "false". For example, "true" and "false" builds it, "false"
            // and "false" skips it, and a missing value skips it.
            String showTopCollections = LVATabUtilities.appProperties.get("show_index_top_collections");
            String showCollections = LVATabUtilities.appProperties.get("show_index_collections");
            if (!TextUtils.isEmpty(showCollections) && !TextUtils.isEmpty(showTopCollections) && (!showTopCollections.equals("false") || !showCollections.equals("false"))) {
                Map<String, TabItem> featureCollectionsTabItems = new HashMap<>();
                // Gathers every cached tab whose source type is collection, skipping those whose
                // thumbnail source is the literal string "null".
                for (Map.Entry<String, Tab> entry : LVATabUtilities.vidAppTabs.entrySet()) {
                    if (entry.getValue().getPivotshareType().equals("collection")) {
                        TabItem item = new TabItem();
                        item.setDataSource("Pivotshare");
                        item.setType("collection");
                        item.setChildId(entry.getValue().getTabId());
                        item.setPosition(entry.getValue().getTabItemPosition());
                        item.mediaCount = entry.getValue().getMediaCount();
                        if (!LVATabUtilities.vidAppTabs.get(entry.getValue().getTabId()).getThumbnailSource().equals("null")) {
                            featureCollectionsTabItems.put(entry.getKey(), item);
                        }
                    }
                }
                // The gathered items are wrapped in a new tab that is registered in the shared
                // cache under "featuredCollectionsTab", so the item below can resolve its child
                // id. The header takes record and the item takes the value after it.
                if (featureCollectionsTabItems.size() > 0) {
                    Tab fCollection = new Tab();
                    fCollection.setDataSource("Pivotshare");
                    fCollection.setType("collection");
                    fCollection.setTabId("featuredCollectionsTab");
                    fCollection.setTabItems(featureCollectionsTabItems);
                    LVATabUtilities.vidAppTabs.put(fCollection.getTabId(), fCollection);

                    TabItem sectionHeader = new TabItem();
                    sectionHeader.setType("sectionheader");
                    sectionHeader.setPosition(record);
                    record++;
                    sectionHeader.setSectionHeader(LVATabUtilities.context.getString(R.string.featured_collections));
                    sectionHeader.setChildId("sectionHeaderFeaturedCollections");
                    tabItems.put("sectionHeaderFeaturedCollections", sectionHeader);

                    TabItem item = new PivotShareFeatureCollectionTabItem();
                    item.setDataSource("Pivotshare");
                    item.setType("collection");
                    item.setPosition(record);
                    record++;
                    item.setChildId("featuredCollectionsTab");
                    tabItems.put("FeaturedCollections", item);
                }
            }

            if (IntegrationPivotshare.latestMedia.size() > 0) {

                //insert section header row
                TabItem sectionHeader = new TabItem();
                sectionHeader.setType("sectionheader");
                sectionHeader.setPosition(record);
                record++;
                sectionHeader.setSectionHeader(LVATabUtilities.context.getString(R.string.latest_videos));
                sectionHeader.setChildId("sectionHeaderLatestVideos");
                tabItems.put("sectionHeaderLatestVideos", sectionHeader);

                //insert latest media
                for (Map.Entry<String, Video> entry : IntegrationPivotshare.latestMedia.entrySet()) {
                    TabItem item = new TabItem();
                    item.setDataSource("Pivotshare");
                    item.setType("video");
                    item.setTabId(this.getTabId());
                    item.setChildId(entry.getValue().getVideoId());
                    try {
                        record += entry.getValue().getTabItemPosition();
                    } catch (NumberFormatException numberFormatException) {
                        numberFormatException.printStackTrace();
                        record = Integer.MAX_VALUE;
                    }

                    item.setPosition(record);
                    tabItems.put(entry.getValue().getVideoId(), item);
                }
            }

            //add the child items to the primary list
            for (Map.Entry<String, TabItem> entry : tabItems.entrySet()) {
                if (IntegrationPivotshare.latestMedia.containsKey(entry.getKey())) {
                    this.itemList.add(entry.getValue());
                } else {
                    if (entry.getKey().equals("FeatureMedia")) {
                        this.itemList.add(entry.getValue());
                    } else if (entry.getKey().equals("FeaturedCollections")) {
                        this.itemList.add(entry.getValue());
                    } else if (entry.getKey().equals("sectionHeaderFeaturedCollections")) {
                        this.itemList.add(entry.getValue());
                    } else if (entry.getKey().equals("sectionHeaderLatestVideos")) {
                        this.itemList.add(entry.getValue());
                    }
                }
            }

            // Sorts by position and ignores any failure, leaving insertion order.
            try {
                Collections.sort(itemList, new Comparator<TabItem>() {
                    public int compare(TabItem e1, TabItem e2) {
                        return e1.getPosition() - e2.getPosition();
                    }
                });
            } catch (Exception ex) {
            }
            return itemList;
        } else if (getDataSource().equals("Pivotshare") && getSourceId().equals("author")) {
            //Insert section header row
            TabItem sectionHeader = new TabItem();
            sectionHeader.setType("sectionheader");
            sectionHeader.setPosition(0);
            sectionHeader.setSectionHeader(LVATabUtilities.context.getString(R.string.authors));
            sectionHeader.setChildId("sectionHeaderAuthors");
            tabItems.put("sectionHeaderAuthors", sectionHeader);
            this.itemList.add(sectionHeader);

            // Every cached tab whose source type is author becomes a collection item with its own
            // position and media count, both stored in the map and listed; the list then uses
            // TabItem's natural ordering.
            for (Map.Entry<String, Tab> entry : LVATabUtilities.vidAppTabs.entrySet()) {
                if (entry.getValue().getPivotshareType().equals("author")) {
                    TabItem item = new TabItem();
                    item.setDataSource("Pivotshare");
                    item.setType("collection");
                    item.setChildId(entry.getValue().getTabId());
                    item.setPosition(entry.getValue().getTabItemPosition());
                    item.mediaCount = entry.getValue().getMediaCount();
                    tabItems.put(entry.getValue().getTabId(), item);
                    this.itemList.add(item);
                }
            }
            Collections.sort(itemList);
            return itemList;
        } else if (getDataSource().equals("Pivotshare") && getSourceId().equals("category")) {

            // Category items are only stored in the map here. There is no return, so control falls
            // through to the later checks and the final loadItemsIntoList, which lists them.
            for (Map.Entry<String, Tab> entry : LVATabUtilities.vidAppTabs.entrySet()) {
                if (entry.getValue().getPivotshareType().equals("category")) {
                    TabItem item = new TabItem();
                    item.setDataSource("Pivotshare");
                    item.setType("collection");
                    item.setChildId(entry.getValue().getTabId());
                    item.setPosition(entry.getValue().getTabItemPosition());
                    item.mediaCount = entry.getValue().getMediaCount();
                    tabItems.put(entry.getValue().getTabId(), item);
                }
            }
        }
        // For a main tab of this source whose type property is "Downloads", or that uses template
        // "19", every cached video with DOWNLOADED status is added under its video id. Positions
        // count 1, 2, 3 in cache iteration order.
        if (getDataSource().equals("VHX") && getIsMainTab()) {
            if ((this.getProperties().get("VHXTabType") != null && this.getProperties().get("VHXTabType").equals("Downloads")) || this.getTemplateId().equals("19")) {
                int key = 1;
                for (Map.Entry<String, Video> entry : LVATabUtilities.vidAppVideos.entrySet()) {
                    if (VideoHelper.getStatusDownload(entry.getValue()) == DownloadStatus.DOWNLOADED) {
                        TabItem item = new TabItem();
                        item.setType("video");
                        item.setChildId(entry.getValue().getVideoId());
                        item.setPosition(key);
                        tabItems.put(entry.getValue().getVideoId(), item);
                        key++;
                    }
                }
            }
        }
        // isVHXTypeDisplay returns false in this class, so this block runs only through an
        // override. It empties the map before rebuilding it from groups.
        if (getDataSource().equals("VHX") && isVHXTypeDisplay()) {

            tabItems.clear();

            // typeCount counts the groups whose property is exactly "true"; loadVHXTypeItems uses
            // it to decide how many more times to recurse.
            int typeCount = 0;
            Boolean VHXShowCategories = false;
            Boolean VHXShowSeries = false;
            Boolean VHXShowMovies = false;
            Boolean VHXShowPlaylists = false;
            if (this.getProperties().get("VHXShowCategories") != null && this.getProperties().get("VHXShowCategories").equals("true")) {
                VHXShowCategories = true;
                typeCount++;
            }

            if (this.getProperties().get("VHXShowSeries") != null && this.getProperties().get("VHXShowSeries").equals("true")) {
                VHXShowSeries = true;
                typeCount++;
            }

            if (this.getProperties().get("VHXShowMovies") != null && this.getProperties().get("VHXShowMovies").equals("true")) {
                VHXShowMovies = true;
                typeCount++;
            }

            if (this.getProperties().get("VHXShowPlaylists") != null && this.getProperties().get("VHXShowPlaylists").equals("true")) {
                VHXShowPlaylists = true;
                typeCount++;
            }

            loadVHXTypeItems(0, VHXShowCategories, VHXShowSeries, VHXShowMovies, VHXShowPlaylists, typeCount);
        }


        // Default path: every map entry, sorted by position.
        loadItemsIntoList();
        return itemList;
    }

    /**
     * Returns this tab's id plus, for each child, either the ids collected from that child's
     * cached tab or, when the tab is not cached, the child id itself. A null child map returns an
     * empty set that does not even contain this tab's id.
     */
    public Set<String> getAllChildIdsRecursive() {
        Map<String, TabItem> tabItems = getTabItems();
        if (tabItems == null) {
            return new HashSet<>(0);
        }
        Set<String> ids = new HashSet<>();
        ids.add(getTabId());
        for (TabItem child : tabItems.values()) {
            Tab tab = LVATabUtilities.vidAppTabs.get(child.getChildId());
            if (tab != null) {
                ids.addAll(tab.getAllChildIdsRecursive());
            } else {
                ids.add(child.getChildId());
            }
        }

        return ids;
    }

    /**
     * Depth-first search that matches this tab's id, a direct child id, or any id found under a
     * cached child tab. A null child map returns false before the own-id test, so a tab with no
     * map never matches itself; a null or empty id also returns false.
     */
    public boolean containsChildId(String childId) {
        Map<String, TabItem> tabItems = getTabItems();
        if (tabItems == null) {
            return false;
        }
        if (TextUtils.isEmpty(childId)) {
            return false;
        }
        if (childId.equals(getTabId())) {
            return true;
        }
        for (TabItem child : tabItems.values()) {
            if (childId.equals(child.getChildId())) {
                return true;
            }

            Tab tab = LVATabUtilities.vidAppTabs.get(child.getChildId());
            if (tab != null) {
                if (tab.containsChildId(childId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Tabs always count as collections; the overrides below return fixed empty strings or -1
     * because the item interface asks for play data a tab does not carry.
     */
    @Override
    public boolean isCollection() {
        return true;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getUrlPlay() {
        return "";
    }

    @Override
    public int getDuration() {
        return -1;
    }

    @Override
    public String getParentId() {
        return "";
    }

    /**
     * Ignores thumbnailType: it prefers the medium thumbnail, falls back to the thumbnail source
     * when that is empty, and builds the URI through Config.
     */
    @Override
    public String getThumbnailURI(String thumbnailType) {
        String thumb = getMediumThumbnail();
        if (TextUtils.isEmpty(thumb)) {
            thumb = getThumbnailSource();
        }
        return Config.getThumbnailURI(thumb);
    }

    @Override
    public boolean isPurchased() {
        return Utilities.isItemPurchased(getType(), getTabId());
    }

    /**
     * Only the exact value "1" turns on the purchased-only filter in getItemList.
     */
    public boolean isOnlyDisplayPurchasedContent() {
        String value = getProperties().get("OnlyDisplayPurchasedContent");

        return (!TextUtils.isEmpty(value) && value.equals("1"));
    }

    public Video getPreviewVideo() {
        return LVATabUtilities.vidAppVideos.get(this.getPreviewVideoId());
    }

    /**
     * Recursive: each call copies the first enabled group, in the fixed order movies, series,
     * categories, playlists. It adds key to each item's position, then recurses with that flag
     * cleared, key increased by the group's size and typeCount minus one. For example, 3 movies
     * and 2 playlists from key 0 give movie positions p+0 and then playlist positions p+3. Each
     * enabled group needs its tab in the shared cache.
     */
    public void loadVHXTypeItems(int key, boolean VHXShowCategories, boolean VHXShowSeries, boolean VHXShowMovies, boolean VHXShowPlaylists, int typeCount) {

        Map<String, TabItem> tabItems = getTabItems();
        if (tabItems == null) {
            return;
        }

        if (typeCount > 0) {
            if (VHXShowMovies) {
                for (Map.Entry<String, TabItem> entry : LVATabUtilities.vidAppTabs.get("VHXMovies").getTabItems().entrySet()) {
                    TabItem item = new TabItem();
                    item.setTabId(entry.getValue().getTabId());
                    item.setPosition(entry.getValue().getPosition() + key);
                    item.setChildId(entry.getValue().getChildId());
                    item.setType("collection");
                    item.setVhxItemsCount(entry.getValue().getVhxItemsCount());
                    // Keys join the group name with the original position, so two items in one
                    // group with equal positions overwrite each other.
                    tabItems.put("VHXMovies" + entry.getValue().getPosition(), item);
                }
                loadVHXTypeItems(key + LVATabUtilities.vidAppTabs.get("VHXMovies").getTabItems().size(), VHXShowCategories, VHXShowSeries, false, VHXShowPlaylists, typeCount - 1);
            } else if (VHXShowSeries) {
                for (Map.Entry<String, TabItem> entry : LVATabUtilities.vidAppTabs.get("VHXSeries").getTabItems().entrySet()) {
                    TabItem item = new TabItem();
                    item.setTabId(entry.getValue().getTabId());
                    item.setPosition(entry.getValue().getPosition() + key);
                    item.setChildId(entry.getValue().getChildId());
                    item.setType("collection");
                    item.setVhxItemsCount(entry.getValue().getVhxItemsCount());
                    tabItems.put("VHXSeries" + entry.getValue().getPosition(), item);
                }
                loadVHXTypeItems(key + LVATabUtilities.vidAppTabs.get("VHXSeries").getTabItems().size(), VHXShowCategories, false, false, VHXShowPlaylists, typeCount - 1);
            } else if (VHXShowCategories) {
                for (Map.Entry<String, TabItem> entry : LVATabUtilities.vidAppTabs.get("VHXCategory").getTabItems().entrySet()) {
                    TabItem item = new TabItem();
                    item.setTabId(entry.getValue().getTabId());
                    item.setPosition(entry.getValue().getPosition() + key);
                    item.setChildId(entry.getValue().getChildId());
                    item.setType("collection");
                    item.setVhxItemsCount(entry.getValue().getVhxItemsCount());
                    tabItems.put("VHXCategory" + entry.getValue().getPosition(), item);
                }
                loadVHXTypeItems(key + LVATabUtilities.vidAppTabs.get("VHXCategory").getTabItems().size(), false, false, false, VHXShowPlaylists, typeCount - 1);
            } else if (VHXShowPlaylists) {
                // Playlists come last, so this group does not recurse.
                for (Map.Entry<String, TabItem> entry : LVATabUtilities.vidAppTabs.get("VHXPlaylist").getTabItems().entrySet()) {
                    TabItem item = new TabItem();
                    item.setTabId(entry.getValue().getTabId());
                    item.setPosition(entry.getValue().getPosition() + key);
                    item.setChildId(entry.getValue().getChildId());
                    item.setType("collection");
                    item.setVhxItemsCount(entry.getValue().getVhxItemsCount());
                    tabItems.put("VHXPlaylist" + entry.getValue().getPosition(), item);
                }
            }
        }
    }

    /**
     * Any preview id other than "0", "" or "-1" counts as a preview.
     */
    public Boolean hasPreviewVideo() {
        if (!getPreviewVideoId().equals("0") && !getPreviewVideoId().equals("") && !getPreviewVideoId().equals("-1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only applies validation when defaultValue is a colour starting with "#"; in that case a
     * missing or unparsable value falls back to the default. For any other default the raw
     * property is returned, and it may be null.
     */
    public String getTabProperty(String key, String defaultValue) {
        String result = getProperties().get(key);
        if (defaultValue.startsWith("#")) {
            try {
                // Called only to validate the colour; its parsed value is not kept, and the raw
                // string is returned.
                Color.parseColor(result);
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException | NullPointerException e) {
                return defaultValue;
            }
        }

        return result;
    }

    /**
     * True when the Website property contains one of the three host fragments in the check; a
     * missing properties map or URL gives false.
     */
    public boolean isBrowerWebTab() {
        String webUrl = null;
        if (getProperties() != null) {
            webUrl = getProperties().get("Website");
        }
        return (!TextUtils.isEmpty(webUrl) && (webUrl.contains("zoom.us") || webUrl.contains("//m.me/") || webUrl.contains("tryinteract.com")));
    }

    /**
     * Case-sensitive: only the exact value "TODAY" turns on the today filter in getItemList.
     */
    public boolean isTodayTab() {
        String todayFlag = getProperties().get("AutoCollectionPublishedDate");
        return (todayFlag != null && todayFlag.equals("TODAY"));
    }

    /**
     * Case-insensitive substring test, so "Daily Tips" or "MYDAILY" both match.
     */
    public boolean checkDailyVideoContainsInAutoCollectionTag() {
        String tag = getProperties().get("AutoCollectionTag");
        if (TextUtils.isEmpty(tag)) return false;
        return tag.toLowerCase().contains("daily");
    }

    /**
     * Locked when the LockedUntilSignIn property is "1", or for templates "25" and "23" whatever
     * the property says.
     */
    public boolean isLockedUntilSignInTab() {
        return (getProperties() != null && getProperties().get("LockedUntilSignIn") != null && getProperties().get("LockedUntilSignIn").equals("1")) || getTemplateId().equals("25") || getTemplateId().equals("23");
    }

    public boolean isVHXTypeDisplay() {
        return false;
    }

    public boolean isModular() {
        if (getTemplateId().equals("30")) {
            return true;
        }
        return false;
    }

    /**
     * Matches on tab id against itemId first, and only if that fails on source id against the
     * string form of sourceVideoId.
     */
    public boolean matches(BrowseResponse item) {

        boolean matched = false;

        if (getTabId().equals(item.itemId)) {
            matched = true;
        }

        if (!matched && getSourceId().equals(String.valueOf(item.sourceVideoId))) {
            matched = true;
        }

        return matched;
    }

    public boolean hasAboutTab() {
        return !TextUtils.isEmpty(getDescription());
    }

    /**
     * Main tabs never show comments; other tabs show them unless the app property is exactly "0".
     */
    @Override
    public boolean hasComments() {
        if (getIsMainTab()) {
            return false;
        }
        return !LVATabUtilities.getAppProperty("ShowCommentsForCollections").equals("0");
    }


    /**
     * Writing needs visible comments and either an app-wide data source other than the literal, or
     * the matching app id.
     */
    @Override
    public boolean canWriteComments() {
        return hasComments() && (!LVATabUtilities.getDataSource().equals("Kajabi") || LVATabUtilities.getAppId().equals("OneCommune"));
    }

    /**
     * More options are hidden on main tabs and when the app-wide data source equals the literal,
     * ignoring case.
     */
    @Override
    public boolean shouldShowMoreOptions() {
        return !getIsMainTab() && !LVATabUtilities.getDataSource().equalsIgnoreCase("Pivotshare");
    }

    @Override
    public boolean isLockScreen() {
        return isLockedUntilSignInTab();
    }

    public boolean hasResources() {
        return getResources() != null && getResources().size() > 0;
    }

    public boolean hasChildren() {
        return getTabItems() != null && getTabItems().size() > 0;
    }

    /**
     * Both the tab's own data source and the app-wide data source must differ from the literal.
     */
    public boolean isCollectionDetailTab() {
        return !getDataSource().equals("Pivotshare") && !LVATabUtilities.getDataSource().equals("Pivotshare");
    }

    /**
     * This flag and the two below each turn on only for the exact value "1".
     */
    public boolean displayFilter() {
        String filterValue = getProperties().get("NavBarFilterView");
        return filterValue != null && filterValue.equals("1");
    }

    public boolean displaySearch() {
        String searchValue = getProperties().get("NavBarSearchView");
        return searchValue != null && searchValue.equals("1");
    }

    public boolean displayNotification() {
        String notificationValue = getProperties().get("NavBarNotificationsView");
        return notificationValue != null && notificationValue.equals("1");
    }

    public boolean isDetailsDescriptionDropdownAdapter() {
        return getTemplateId().equals("25");
    }

    @Override
    public boolean isSectionHeader() {
        return getType().equalsIgnoreCase("sectionheader");
    }

    @Override
    public boolean isMainTab() {
        return getIsMainTab();
    }

    /**
     * The tab id serves as the download id, paired with the COLLECTION download type below.
     */
    @Override
    public String getDownloadId() {
        return getTabId();
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public DataDownloadType getDataDownloadType() {
        return DataDownloadType.COLLECTION;
    }

    /**
     * Linear scan by resource id; returns null when nothing matches or the tab has no resources.
     */
    public Resource getResourceFromId(String resourceId) {
        if (hasResources()) {
            for (Resource resource : this.getResources()) {
                if (resource.getResourceId().equals(resourceId)) {
                    return resource;
                }
            }
        }

        return null;
    }

    @Override
    public boolean isPurchasable() {
        return Utilities.isItemPurchasable(getType(), getTabId());
    }

    /**
     * False only when the app-wide source is one of the two literals and this tab's own source is
     * the third literal; for example, an app-wide match with any other tab source can still
     * favourite.
     */
    public boolean canFavorite() {
        return !(LVATabUtilities.getDataSource().equals("Uscreen") || LVATabUtilities.getDataSource().equals("VHX")) || !getDataSource().equals("VidApp");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the private parcel constructor. The last field is the resolved
     * medium thumbnail URI, not the raw thumbnails value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getTabId());
        dest.writeString(getName());
        dest.writeString(getDataSource());
        dest.writeString(getSourceId());
        dest.writeString(getType());
        dest.writeString(getDescription());
        dest.writeString(getThumbnailURI("medium"));
    }

    /**
     * Rebuilds tabs through the private parcel constructor, so an unparcelled tab holds only the
     * seven parceled strings and no child items.
     */
    public static final Creator CREATOR = new Creator() {
        public Tab createFromParcel(Parcel in) {
            return new Tab(in);
        }

        public Tab[] newArray(int size) {
            return new Tab[size];
        }
    };
}
