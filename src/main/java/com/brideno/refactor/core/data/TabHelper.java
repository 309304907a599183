package com.brideno.refactor.core.data;

import android.text.TextUtils;

import com.brideno.core.Tab;

/**
 * Helpers over Tab.
 */
public class TabHelper {
    /**
     * The tab's medium thumbnail, or its source thumbnail when it has none; "" for no tab.
     */
    public static String getMediumThumbnail(Tab tab) {
        if (tab == null) {
            return "";
        }
        String thumbnail = tab.getMediumThumbnail();
        // An empty or null medium thumbnail falls back to the source thumbnail, which is returned
        // without a check.
        return TextUtils.isEmpty(thumbnail) ? tab.getThumbnailSource() : thumbnail;
    }
}
