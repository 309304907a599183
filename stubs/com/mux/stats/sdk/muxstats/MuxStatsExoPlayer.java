// Stand-in for the Mux Data SDK's com.mux.stats.sdk.muxstats.MuxStatsExoPlayer (the SDK built for
// this ExoPlayer version is served by no registry). It keeps the monitored player and sends
// nothing anywhere.
package com.mux.stats.sdk.muxstats;

import android.content.Context;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.mux.stats.sdk.core.model.CustomerPlayerData;
import com.mux.stats.sdk.core.model.CustomerVideoData;

public class MuxStatsExoPlayer {
    private SimpleExoPlayer player;

    public MuxStatsExoPlayer(Context context, SimpleExoPlayer player, String playerName,
                             CustomerPlayerData customerPlayerData, CustomerVideoData customerVideoData) {
        // The other arguments go unused, whereas the SDK reports them to Mux.
        this.player = player;
    }

    public void release() {
        player = null;
    }
}
