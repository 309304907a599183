/*
 * Filters tab item lists to the entries that can be displayed, looking up each child id in the
 * shared tab and video maps of LVATabUtilities.
 */
package com.brideno.helper;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public class Helper {
    /**
     * The items whose child can be shown: section headers and the synthetic Pivotshare rows, loaded
     * tabs and collections, and loaded videos.
     */
    public static List<TabItem> removeInValidTab(List<TabItem> items) {
        List<TabItem> valid = new ArrayList<>();
        // A null list gives a new empty list rather than null, so callers can iterate the result
        // directly.
        if (items == null) {
            return valid;
        }
        for (TabItem item : items) {
            if (item == null) {
                continue;
            }
            // These rows have no child to look up and are kept as they are.
            if (item.isSectionHeader() || item.isPivotShareCarousel() || item.isPivotShareFeatureCollection()) {
                valid.add(item);
            } else if (item.isCollection()) {
                // Collections are checked against the tab map; every other item is treated as a
                // video and checked against the video map, so an unloaded child drops its row.
                Tab tab = LVATabUtilities.vidAppTabs.get(item.getChildId());
                if (tab != null) {
                    valid.add(item);
                }
            } else {
                Video video = LVATabUtilities.vidAppVideos.get(item.getChildId());
                if (video != null) {
                    valid.add(item);
                }
            }
        }
        return valid;
    }
}
