/*
 * Sends plain broadcasts with fixed action strings through the context held in LVATabUtilities.
 * Receivers registered for these actions do the reloading. A watchlist change is also pushed to
 * the React Native side through LVARNEventEmitter.
 */
package com.brideno.utilities;

import android.content.Intent;

import com.brideno.core.LVATabUtilities;
import com.brideno.react.nativeModule.LVARNEventEmitter;

/**
 * Tells the screens that the watchlist or the favourites changed, so they reload them.
 */
public class SendBroadcast {
    public static final String ACTION_REFRESH_WATCHLIST = "com.brideno.core.REFRESH_WATCHLIST";
    public static final String ACTION_REFRESH_FAVOURITES = "com.brideno.core.REFRESH_FAVOURITES";

    public static void refreshWatchList() {
        send(ACTION_REFRESH_WATCHLIST);
        LVARNEventEmitter.getInstance().sendWatchListChanged();
    }

    public static void refreshFavourite() {
        send(ACTION_REFRESH_FAVOURITES);
    }

    private static void send(String action) {
        // While no context is set the broadcast is dropped. The React Native event in
        // refreshWatchList is still sent.
        if (LVATabUtilities.context != null) {
            LVATabUtilities.context.sendBroadcast(new Intent(action));
        }
    }
}
