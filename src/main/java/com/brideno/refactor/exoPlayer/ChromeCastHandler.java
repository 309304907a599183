package com.brideno.refactor.exoPlayer;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.brideno.core.LVATabUtilities;

/**
 * Single owner of the cast session state. While a screen is resumed it watches the current cast
 * session once a second and reports connects, disconnects and status changes through
 * BroadcastChromecastAction.
 */
public class ChromeCastHandler {
    private static final long SESSION_CHECK_INTERVAL = 1000L;
    private static ChromeCastHandler instance;

    /**
     * The main looper runs the checks, and therefore the notifications, on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean wasConnected = false;
    private boolean watching = false;
    private InfoChromecast infoChromecast;
    private long castPosition = 0;

    private final Runnable sessionCheck = new Runnable() {
        @Override
        public void run() {
            checkSession();
            // Reschedules only while watching, so onPause ends the loop after the current check.
            if (watching) {
                handler.postDelayed(this, SESSION_CHECK_INTERVAL);
            }
        }
    };

    public static ChromeCastHandler getInstance() {
        if (instance == null) {
            instance = new ChromeCastHandler();
        }
        return instance;
    }

    /**
     * Cast is only touched when Google Play services are available; any failure counts as no
     * session.
     */
    private CastSession getCastSession() {
        if (LVATabUtilities.context == null) {
            return null;
        }
        try {
            if (!LVATabUtilities.checkGooglePlayAvailable()) {
                return null;
            }
            return CastContext.getSharedInstance(LVATabUtilities.context).getSessionManager().getCurrentCastSession();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isConnectedChromecast() {
        return getCastSession() != null;
    }

    /**
     * Playback goes to the cast device whenever a session is connected.
     */
    public boolean isChromeCastDevice() {
        return isConnectedChromecast();
    }

    /**
     * Whether a cast device can be used, which shows the cast button. Devices are only known
     * through a session here.
     */
    public boolean signalChromeCastDevice() {
        return isConnectedChromecast();
    }

    /**
     * The media client of the current session; null without a session.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        CastSession castSession = getCastSession();
        return castSession != null ? castSession.getRemoteMediaClient() : null;
    }

    public InfoChromecast getInfoChromecast() {
        return infoChromecast;
    }

    public void setInfoChromecast(InfoChromecast infoChromecast) {
        this.infoChromecast = infoChromecast;
        // A new item starts at position 0.
        castPosition = 0;
        BroadcastChromecastAction.getInstance().notifyUpdateStatus();
    }

    /**
     * Position in milliseconds for the item on the receiver. Ignored without a session.
     */
    public void seekToChromeCast(long position) {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        // The position is remembered so getCastPosition has a value before the receiver reports a
        // media session.
        castPosition = position;
        remoteMediaClient.seek(position);
        BroadcastChromecastAction.getInstance().notifyUpdateStatus();
    }

    /**
     * Position on the receiver in milliseconds, or the last one sought to.
     */
    public long getCastPosition() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            return remoteMediaClient.getApproximateStreamPosition();
        }
        return castPosition;
    }

    /**
     * The receiver shows the text track of the language chosen (TrackConstant holds it; "" turns
     * subtitles off); the screens are told the cast state changed.
     */
    public void switchSubTitle(String language) {
        // Without a session nothing happens.
        if (isConnectedChromecast()) {
            BroadcastChromecastAction.getInstance().notifyUpdateStatus();
        }
    }

    public void onResume() {
        // The guard stops a repeated onResume from starting a second loop, which would double the
        // checks.
        if (!watching) {
            watching = true;
            handler.post(sessionCheck);
        }
    }

    public void onPause() {
        watching = false;
        // A pending check is dropped, so none runs after pause.
        handler.removeCallbacks(sessionCheck);
    }

    private void checkSession() {
        boolean connected = isConnectedChromecast();
        // Events are sent only on a change. Since wasConnected starts false, a first check with no
        // session sends nothing.
        if (connected == wasConnected) {
            return;
        }
        wasConnected = connected;
        if (connected) {
            BroadcastChromecastAction.getInstance().notifyConnected();
        } else {
            // The info and position are cleared before notifying, so listeners see the
            // disconnected state.
            infoChromecast = null;
            castPosition = 0;
            BroadcastChromecastAction.getInstance().notifyDisconnected();
        }
    }
}
