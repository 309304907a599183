package com.brideno.helper;

import com.brideno.core.ItemToPurchase;
import com.brideno.core.Utilities;
import com.brideno.core.Video;

/**
 * Opens the paywall over the current page for a locked video, or the sign-in screen when nothing
 * can be bought in the app
 */
public class ShowPurchaseScreenOnTopForSearchPageHandler {

	/**
	 * Purchase button of a locked video on a detail screen
	 */
	public static void purchaseButtonClicked(Video video) {
		// A detail-screen purchase tap behaves exactly like a tap on the card.
		showPurchaseScreenVideo(video);
	}

	/**
	 * Tap on the card of a locked video
	 */
	public static void showPurchaseScreenVideo(Video video) {
		// A null video opens nothing. The item names the video by its id with the type "video".
		if (video == null) {
			return;
		}
		// Utilities.showPurchaseScreen falls back to the sign-in screen when the app sells nothing
		Utilities.showPurchaseScreen(new ItemToPurchase("video", video.getVideoId()));
	}
}
