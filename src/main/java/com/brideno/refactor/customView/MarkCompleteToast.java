/*
 * Shows the shared tick-and-text pop-up built by AddedToPlayListToast, centred on screen instead
 * of near the bottom.
 */
package com.brideno.refactor.customView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;


/**
 * Pop-up shown after a video is marked as watched
 */
public class MarkCompleteToast {

	public static void showComplete(final Context context, final String text) {
		if (context == null) {
			return;
		}
		// Posting to the main looper lets callers on any thread show it; a null context shows
		// nothing.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast toast = new Toast(context);
				toast.setView(AddedToPlayListToast.createView(context, text));
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
}
