package com.brideno.react.nativeModule;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Sends events to JS so the React screens reload their lists. Registered in the same package as
 * NativeComponent; until then (no React context yet) every send does nothing.
 */
public class LVARNEventEmitter extends ReactContextBaseJavaModule {
    public static final String VIDEO_DOWNLOAD_LIST_CHANGED = "VideoDownloadListChanged";
    public static final String AUDIO_DOWNLOAD_LIST_CHANGED = "AudioDownloadListChanged";
    public static final String WATCH_LIST_CHANGED = "WatchListChanged";
    public static final String WATCHED_LIST_CHANGED = "WatchedListChanged";

    private static LVARNEventEmitter instance;

    /**
     * The module created by the React package becomes the shared instance.
     */
    public LVARNEventEmitter(ReactApplicationContext reactContext) {
        super(reactContext);
        // The latest module created replaces the shared instance, so after a React reload events
        // go to the new context.
        instance = this;
    }

    public static synchronized LVARNEventEmitter getInstance() {
        if (instance == null) {
            // With no module yet, this placeholder has a null context and drops every send. The
            // package later replaces it with the real module.
            instance = new LVARNEventEmitter(null);
        }
        return instance;
    }

    @Override
    public String getName() {
        return "LVARNEventEmitter";
    }

    public void sendVideoDownloadListChanged() {
        sendEvent(VIDEO_DOWNLOAD_LIST_CHANGED);
    }

    public void sendAudioDownloadListChanged() {
        sendEvent(AUDIO_DOWNLOAD_LIST_CHANGED);
    }

    public void sendWatchListChanged() {
        sendEvent(WATCH_LIST_CHANGED);
    }

    public void sendWatchedListChanged() {
        sendEvent(WATCHED_LIST_CHANGED);
    }

    private void sendEvent(String eventName) {
        ReactApplicationContext reactContext = getReactApplicationContext();
        // Events sent before JS is running are dropped, not queued.
        if (reactContext == null || !reactContext.hasActiveCatalystInstance()) {
            return;
        }
        // There is no payload, so listeners only learn that a list changed and must reload it.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, null);
    }
}
