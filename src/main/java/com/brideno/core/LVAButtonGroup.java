package com.brideno.core;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen helpers of the button groups
 */
public class LVAButtonGroup {

	/**
	 * @return {width, height} of the activity's display in px
	 */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// Read fresh on each call, so the values follow rotation of the default display.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new int[]{metrics.widthPixels, metrics.heightPixels};
	}
}
