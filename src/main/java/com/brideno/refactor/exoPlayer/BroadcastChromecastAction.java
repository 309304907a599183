/*
 * Keeps a process-wide list of CallBackAction listeners. Screens register and unregister them, and
 * ChromeCastHandler calls the package-private notify methods, which call the matching method on
 * each listener in registration order.
 */
package com.brideno.refactor.exoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Relays cast session events from ChromeCastHandler to the screens that registered for them.
 */
public class BroadcastChromecastAction {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static BroadcastChromecastAction instance;
    private final List<CallBackAction> callBackActions = new ArrayList<>();

    public static BroadcastChromecastAction getInstance() {
        if (instance == null) {
            instance = new BroadcastChromecastAction();
        }
        return instance;
    }

    public void register(CallBackAction callBackAction) {
        // Null and already registered (equal) listeners are ignored, so each listener is called
        // once per event.
        if (callBackAction != null && !callBackActions.contains(callBackAction)) {
            callBackActions.add(callBackAction);
        }
    }

    public void unregister(CallBackAction callBackAction) {
        callBackActions.remove(callBackAction);
    }

    // Each notify walks a copy, so a callback may unregister itself while being called.
    void notifyConnected() {
        for (CallBackAction callBackAction : new ArrayList<>(callBackActions)) {
            callBackAction.onConnectedChromecast();
        }
    }

    void notifyDisconnected() {
        for (CallBackAction callBackAction : new ArrayList<>(callBackActions)) {
            callBackAction.onDisconnectedChromecast();
        }
    }

    void notifyUpdateStatus() {
        for (CallBackAction callBackAction : new ArrayList<>(callBackActions)) {
            callBackAction.onUpdateStatus();
        }
    }

    public interface CallBackAction {
        void onConnectedChromecast();

        void onDisconnectedChromecast();

        void onUpdateStatus();

        void onUpdatePlayerStatus(int playerStatus);
    }
}
