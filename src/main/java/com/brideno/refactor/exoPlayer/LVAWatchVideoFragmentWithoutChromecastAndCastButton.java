package com.brideno.refactor.exoPlayer;

import android.os.Bundle;

import com.brideno.core.R;

/**
 * The inline player of the detail screen: the ExoPlayer fragment with a controller that has no
 * cast button (the detail screen shows its own).
 */
public class LVAWatchVideoFragmentWithoutChromecastAndCastButton extends LVAWatchVideoUsingExoPlayer {

    public static LVAWatchVideoFragmentWithoutChromecastAndCastButton newInstance(Bundle bundle) {
        LVAWatchVideoFragmentWithoutChromecastAndCastButton fragment = new LVAWatchVideoFragmentWithoutChromecastAndCastButton();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        // Its controller layout has no cast button.
        return R.layout.fragment_watch_video_without_cast_button;
    }

    /**
     * Left empty: this layout has no cast button to wire.
     */
    @Override
    public void setupCastButtonAction() {
    }
}
