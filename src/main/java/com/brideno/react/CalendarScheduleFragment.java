/*
 * Hosts the React component "CalendarSchedule" for a single Video or Tab. Both factories store the
 * item as a Parcelable in the fragment arguments under one key. getInitialProperties reads it
 * back, tells the two types apart with instanceof, and flattens the chosen one into an "Item"
 * bundle next to the app id, customer id and dark-mode flag. ReactFragment then hands that bundle
 * to the React root view.
 */
package com.brideno.react;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.helper.GetPropertiesApp;

public class CalendarScheduleFragment extends ReactFragment {
    /**
     * The single argument key shared by both factories and getInitialProperties.
     */
    private static final String ITEM_FLAG = "item_id";

    public static CalendarScheduleFragment newInstance(Video item) {
        Bundle args = new Bundle();
        args.putParcelable(ITEM_FLAG, item);
        CalendarScheduleFragment fragment = new CalendarScheduleFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public static CalendarScheduleFragment newInstance(Tab item) {
        Bundle args = new Bundle();
        args.putParcelable(ITEM_FLAG, item);
        CalendarScheduleFragment fragment = new CalendarScheduleFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Bundle getInitialProperties() {
        Log.e("VIDAPP", "getInitialProperties CalendarScheduleFragment");

        Bundle initialProperties = new Bundle();
        initialProperties.putString("ReactView", getMainComponentName());
        initialProperties.putString("AppId", LVATabUtilities.appId);
        initialProperties.putString("CustomerId", Utilities.getExternalCustomerID());
        initialProperties.putBoolean("DarkMode", GetPropertiesApp.isDark);

        Bundle bndItem = new Bundle();
        // With no arguments, or a parcel that is neither type, "Item" is still sent as an empty
        // bundle.
        if (getArguments() != null) {
            Parcelable itemParcel = getArguments().getParcelable(ITEM_FLAG);

            if (itemParcel instanceof Video) {
                Video item = (Video) itemParcel;
                // A Video sends its video id as both ItemId and VideoId; the Tab branch below
                // sends no VideoId key.
                bndItem.putString("ItemId", item.getVideoId());
                bndItem.putString("VideoId", item.getVideoId());
                bndItem.putString("Title", item.getTitle());
                bndItem.putString("DataSource", item.getDataSource());
                bndItem.putString("ItemType", item.getType());
            }
            if (itemParcel instanceof Tab) {
                Tab item = (Tab) itemParcel;
                // For a Tab, ItemId carries the tab id and Title carries the tab name.
                bndItem.putString("ItemId", item.getTabId());
                bndItem.putString("Title", item.getName());
                bndItem.putString("DataSource", item.getDataSource());
                bndItem.putString("ItemType", item.getType());
            }
        }
        initialProperties.putBundle("Item", bndItem);

        return initialProperties;
    }

    @Override
    public String getMainComponentName() {
        return "CalendarSchedule";
    }
}
