/*
 * Resolves a tab entry's child id into a Tab or a Video held in LVATabUtilities' static maps, and
 * derives display data from that target. Type decides the lookup: "tab" or "collection" in any
 * case goes to vidAppTabs, and every other type goes to vidAppVideos. Names, thumbnails, and
 * duration or item-count labels come from the resolved object, with labels localized through the
 * main activity's strings. Purchase checks are delegated to Utilities, and items order by
 * position.
 */
package com.brideno.core;

import android.text.TextUtils;

import com.brideno.helper.TextResourceProvider;
import com.brideno.refactor.core.data.TabHelper;

import java.util.Map;

public class TabItem extends CoreTabItem {
    /**
     * The regex must match the whole lowercased type, so "tabs" falls to the video branch. Gives
     * "" when the referenced tab or video is absent.
     */
    public String getItemNameOrTitle() {
        String lowerCaseType = getType().toLowerCase();
        if (lowerCaseType.matches("tab|collection")) {
            Tab subTab = LVATabUtilities.vidAppTabs.get(getChildId());

            String itemNameOrTitle = "";
            if (subTab != null) {
                itemNameOrTitle = subTab.getName();
            }
            return itemNameOrTitle;
        } else {
            Video video = LVATabUtilities.vidAppVideos.get(getChildId());
            String itemNameOrTitle = "";
            if (video != null) {
                itemNameOrTitle = video.getTitle();
            }
            return itemNameOrTitle;
        }
    }

    public String getMediumThumbnail() {
        String lowerCaseType = getType().toLowerCase();
        if (lowerCaseType.matches("tab|collection")) {
            Tab subTab = LVATabUtilities.vidAppTabs.get(getChildId());
            // subTab may be null here; how that case is handled is left to TabHelper.
            return TabHelper.getMediumThumbnail(subTab);
        } else {
            Video video = LVATabUtilities.vidAppVideos.get(getChildId());
            if (video != null) {
                return video.getMediumThumbnail();
            }
            return null;
        }
    }

    /**
     * naturalWidth is passed straight to the resolved tab or video; "" when neither is found.
     */
    public String getThumbnailURI(String naturalWidth) {
        String lowerCaseType = getType().toLowerCase();
        if (lowerCaseType.matches("tab|collection")) {
            Tab subTab = LVATabUtilities.vidAppTabs.get(getChildId());

            String thumbnailURI = "";
            if (subTab != null) {
                thumbnailURI = subTab.getThumbnailURI(naturalWidth);
            }
            return thumbnailURI;
        } else {
            Video video = LVATabUtilities.vidAppVideos.get(getChildId());
            String thumbnailURI = "";
            if (video != null) {
                thumbnailURI = video.getThumbnailURI(naturalWidth);
            }
            return thumbnailURI;
        }
    }

    public String getRunningTimeOrNumberOfItemsInSubTabs() {
        String runningTimeOrNItems = "";
        // Unlike the other type checks, this one is case-sensitive. Any type other than exactly
        // "video", including unknown ones, takes the sub-tab counting branch.
        if (getType().equals("video")) {
            // PDFs, audio files and posts (see isPdfAudioOrPost) show no duration.
            if (isPdfAudioOrPost()) {
                return runningTimeOrNItems;
            }
            Video video = LVATabUtilities.vidAppVideos.get(getChildId());
            // Requires mainActivity to be set; a null activity throws here.
            String min = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.min));
            String mins = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.mins));
            if (video != null) {
                if (!TextUtils.isEmpty(video.getDurationSeconds())) {
                    try {
                        int seconds = Integer.parseInt(video.getDurationSeconds());
                        // A part minute rounds up: 59 s and 60 s give "1 min", 61 s gives "2 mins".
                        int time = (seconds + 59) / 60;
                        if (time == 1) {
                            runningTimeOrNItems = (time) + " " + min;
                        } else {
                            runningTimeOrNItems = (time) + " " + mins;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // An unparsable duration, an empty duration and a missing video all show
                        // "0 mins".
                        runningTimeOrNItems = 0 + " " + mins;
                    }
                } else {
                    runningTimeOrNItems = 0 + " " + mins;
                }
            } else {
                runningTimeOrNItems = 0 + " " + mins;
            }

        } else {
            // The result stays "" when the sub-tab is unknown or has no item map.
            Tab subTab = LVATabUtilities.vidAppTabs.get(getChildId());
            if (subTab != null && subTab.getTabItems() != null) {
                String item = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.item));
                String items = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.items));
                String collections = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.collections));
                String collection = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.collection));
                // Counts only the sub-tab's direct items.
                int n = subTab.getTabItems().size();
                // Labels are chosen in order: VHX sources say item(s), isItems tabs say
                // collection(s), and tabs with any PDF, audio or post child say item(s). All other
                // tabs use the videos label from TextResourceProvider. A count of zero gives "" in
                // every branch, and exactly 1 picks the singular form. For example, 3 children in
                // a plain tab give "3" followed by getLabelCollectionVideos(true).
                if (subTab.getDataSource().equals("VHX")) {
                    if (n > 1) {
                        runningTimeOrNItems = (n) + " " + items;
                    } else if (n == 0) {
                        runningTimeOrNItems = "";
                    } else {
                        runningTimeOrNItems = (n) + " " + item;
                    }
                } else if (subTab.isItems()) {
                    if (n > 1) {
                        runningTimeOrNItems = (n) + " " + collections;
                    } else if (n == 0) {
                        runningTimeOrNItems = "";
                    } else {
                        runningTimeOrNItems = (n) + " " + collection;
                    }
                } else {
                    if (containsPdfAudioOrPost(getChildId())) {
                        if (n > 1) {
                            runningTimeOrNItems = (n) + " " + items;
                        } else if (n == 0) {
                            runningTimeOrNItems = "";
                        } else {
                            runningTimeOrNItems = (n) + " " + item;
                        }
                    } else {
                        if (n > 1) {
                            runningTimeOrNItems = n + TextResourceProvider.getLabelCollectionVideos(true);
                        } else if (n == 0) {
                            runningTimeOrNItems = "";
                        } else {
                            runningTimeOrNItems = n + TextResourceProvider.getLabelCollectionVideos(false);
                        }
                    }
                }
            }
        }

        return runningTimeOrNItems;
    }

    public Video getVideo() {
        // Mutates the shared Video object from the map, so the tab id set by the last caller wins.
        // The prefix is stripped, so "VHXCollection42" becomes "42".
        Video vidAppVideo = LVATabUtilities.vidAppVideos.get(getChildId());
        if (vidAppVideo != null)
            vidAppVideo.setTabId(getTabId().replace("VHXCollection", ""));
        return vidAppVideo;
    }

    public Tab getTab() {
        Tab tab = LVATabUtilities.vidAppTabs.get(getChildId());
        if (tab != null) {
            return tab;
        }
        return null;
    }

    public String getProductId() {
        // "" when the video is unknown; otherwise the video's own product id.
        Video vidAppVideo = LVATabUtilities.vidAppVideos.get(getChildId());
        if (vidAppVideo == null)
            return "";
        return vidAppVideo.getProductId();
    }


    @Override
    public boolean isPurchased() {
        String childID = getChildId();
        // Purchase state is looked up by type and child id rather than stored on the item.
        return Utilities.isItemPurchased(getType(), childID);
    }


    @Override
    public boolean isPurchasable() {
        return Utilities.isItemPurchasable(getType(), getChildId());
    }

    @Override
    public String getItemId() {
        return getChildId();
    }

    public boolean isPdfAudioOrPost() {
        Video video = LVATabUtilities.vidAppVideos.get(getChildId());

        // True for PDF, mp3 and wav files and for "post" videos. Throws if the original filename
        // is null.
        return video != null && (video.isPdfFile() || video.getOriginalFilename().toLowerCase().endsWith(".mp3") || video.getType().equals("post") || video.getOriginalFilename().toLowerCase().endsWith(".wav"));
    }

    /**
     * Uses the same type rule as the other lookups. Can return null when the child id is in
     * neither map.
     */
    public IItem getItem() {
        String lowerCaseType = getType().toLowerCase();
        if (lowerCaseType.matches("tab|collection")) {
            return getTab();
        } else {
            return getVideo();
        }
    }


    public boolean isPdfType() {
        Video video = LVATabUtilities.vidAppVideos.get(getChildId());
        return video != null && video.isPdfFile();
    }

    public boolean isPngType() {
        Video video = LVATabUtilities.vidAppVideos.get(getChildId());
        // Extension check is case-insensitive; throws if the video's original filename is null.
        return video != null && video.getOriginalFilename().toLowerCase().endsWith(".png");
    }


    public boolean isPivotShareCarousel() {
        return false;
    }

    public boolean isPivotShareFeatureCollection() {
        return false;
    }

    public boolean isWebViewCollection() {
        Tab subTab = LVATabUtilities.vidAppTabs.get(getChildId());
        // Template names are compared case-sensitively to "About" and "Website". The sub-tab
        // lookup runs even when the type is not a tab.
        return getType().toLowerCase().matches("tab|collection") && subTab != null && (subTab.getTemplateName().equals("About") || subTab.getTemplateName().equals("Website"));
    }

    /**
     * True if any direct child of the given tab is PDF-like by isPdfAudioOrPost; the search does not
     * go into nested tabs.
     */
    public boolean containsPdfAudioOrPost(String tabId) {
        if (LVATabUtilities.vidAppTabs.get(tabId) == null)
            return false;
        if (LVATabUtilities.vidAppTabs.get(tabId).getTabItems() == null)
            return false;
        // Returns on the first match. Each child resolves its own video by its own child id.
        for (Map.Entry<String, TabItem> stringTabItemEntry : LVATabUtilities.vidAppTabs.get(tabId).getTabItems().entrySet()) {
            if (stringTabItemEntry.getValue().isPdfAudioOrPost()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCollection() {
        return getType().toLowerCase().matches("tab|collection");
    }

    @Override
    public int compareTo(TabItem tabItem) {
        // Ascending by position: negative when this item's position is lower.
        return getPosition()-tabItem.getPosition();
    }

    public boolean isSectionHeader() {
        // Matches "sectionheader" in any letter case.
        return getType().equalsIgnoreCase("sectionheader");
    }
}
