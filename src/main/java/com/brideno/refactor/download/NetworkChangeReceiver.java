package com.brideno.refactor.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.brideno.core.LVATabUtilities;
import com.brideno.helper.SharedPreferences;
import com.brideno.refactor.download.collection.CollectionDownloader;

/**
 * Waits for the connection (Wi-Fi when downloads are set to Wi-Fi only) to come back, then lets
 * the collection downloader resume its paused or pending downloads. It is registered at run time
 * by {@link #listenReconnectWifi(Context)} whenever a download has to wait, and unregisters itself
 * once the connection is back.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Only one receiver is registered at a time; a non-null value means a download is already
     * waiting for the connection.
     */
    private static NetworkChangeReceiver receiver;
    private static Context registeredContext;

    public static void listenReconnectWifi(Context context) {
        if (context == null || receiver != null) {
            return;
        }
        // The receiver is registered on the application context, so it outlives the screen that
        // asked for it.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        receiver = new NetworkChangeReceiver();
        registeredContext = appContext;
        appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void stopListening() {
        if (receiver != null && registeredContext != null) {
            registeredContext.unregisterReceiver(receiver);
        }
        receiver = null;
        registeredContext = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts sent while still offline are ignored, and the receiver stays registered.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || !LVATabUtilities.isConnected()) {
            return;
        }
        // With the Wi-Fi only setting on, a mobile connection is not enough to resume.
        if (SharedPreferences.getDownloadViaWifiSetting(LVATabUtilities.context) && !LVATabUtilities.isConnectedWifi()) {
            return;
        }
        // Unregister before resuming, so that a download which has to wait again can register a
        // fresh receiver through listenReconnectWifi.
        stopListening();
        CollectionDownloader.getInstance().autoDownloadPendingCollection();
    }
}
