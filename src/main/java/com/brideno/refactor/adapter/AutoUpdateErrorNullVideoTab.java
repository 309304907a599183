package com.brideno.refactor.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.brideno.core.Feature;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;

/**
 * Cards bound or clicked while the video catalogue is still empty report it here: the handler
 * waits for the catalogue (one wait at a time, at most one every {@link #THROTTLE_MS}) and refreshes
 * its list once the videos are there.
 */
public abstract class AutoUpdateErrorNullVideoTab {

	private static final long THROTTLE_MS = 5000;
	private static final long CHECK_INTERVAL_MS = 500;
	private static final int MAX_CHECKS = 20;

	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	/**
	 * This starts one throttle period back so the first call always passes. For example, at
	 * now=1000, 1000-(-5000)=6000 is at least 5000.
	 */
	private long lastReloadTime = -THROTTLE_MS;
	private boolean waiting = false;

	public void onErrorNullVideo() {
		// elapsedRealtime is not affected by changes to the wall clock.
		long now = SystemClock.elapsedRealtime();
		if (waiting || now - lastReloadTime < THROTTLE_MS) {
			return;
		}
		lastReloadTime = now;
		waiting = true;
		waitForVideos(0);
	}

	/**
	 * This checks every 500 ms, at most 20 times (about 10 s), then gives up. waiting is cleared
	 * either way, so a later error can start a new wait.
	 */
	private void waitForVideos(final int checks) {
		MAIN_HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (LVATabUtilities.vidAppVideos != null && LVATabUtilities.vidAppVideos.size() > 0) {
					waiting = false;
					updateAdapter();
				} else if (checks + 1 < MAX_CHECKS) {
					waitForVideos(checks + 1);
				} else {
					waiting = false;
				}
			}
		}, CHECK_INTERVAL_MS);
	}

	/**
	 * Refreshes the list that shows the cards once the catalogue has arrived
	 */
	public abstract void updateAdapter();

	public abstract void onPivotShareCarouselItemClick(Feature feature, ViewGroup parent, Tab tab);
}
