/*
 * Subclasses implement only onHandleReceive, and one lazily created inner receiver is reused for
 * every registration. registerBroadcast builds an IntentFilter from the given actions and
 * registers that receiver on LVATabUtilities.context. registerOneBroadcast also sets a flag that
 * makes the receiver unregister itself right after a delivery.
 */
package com.brideno.core.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brideno.core.LVATabUtilities;

public abstract class BaseBroadcastHandler {
    /**
     * Nothing resets this once set, so after one registerOneBroadcast call, every later delivery
     * also unregisters the receiver.
     */
    private boolean isOneBroadcast = false;
    private LVABroadcast lvaBroadcast;

    protected abstract void onHandleReceive(Intent intent);

    public void registerOneBroadcast(Context context, String... actions) {
        isOneBroadcast = true;
        registerBroadcast(context, actions);
    }

    public void registerBroadcast(Context context, String... actions) {
        if (actions == null
                || actions.length == 0) return;
        // Keeping a single instance lets unregisterBroadcast remove whatever was registered
        // without the caller holding a reference.
        if(lvaBroadcast == null) lvaBroadcast = new LVABroadcast();
        IntentFilter intentFilter = new IntentFilter();
        for(String action : actions){
            intentFilter.addAction(action);
        }
        // The passed context is only checked for null; the receiver is actually registered on
        // LVATabUtilities.context.
        if(context != null)
            LVATabUtilities.context.registerReceiver(lvaBroadcast, intentFilter);
    }

    public void unregisterBroadcast(Context context) {
        if(lvaBroadcast != null
                && context != null) {
            // Any error, such as unregistering a receiver that is no longer registered, is
            // swallowed, so repeated calls end quietly.
            try {
                LVATabUtilities.context.unregisterReceiver(lvaBroadcast);
            } catch (Throwable throwable) {
            }
        }
    }

    class LVABroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onHandleReceive(intent);
            // The handler runs before the unregister, so a one-shot registration still delivers
            // its single intent.
            if(isOneBroadcast)
                unregisterBroadcast(context);
        }
    }
}
