/*
 * Shows a light alert titled "mark as complete" with two rows, complete now and complete
 * previously, plus a cancel button, all with localised labels. The tapped row is passed to the
 * Callback. Nothing is built until show, and a null activity shows nothing.
 */
package com.brideno.refactor.customView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

/**
 * Asks how to mark a video complete: now, or on a past date
 */
public class MarkCompletedDialog {

	/**
	 * Receives the user's choice; cancel calls neither method.
	 */
	public interface Callback {
		void onClickOnCompleteNow();

		void onClickOnCompletePreviously();
	}

	private final Activity activity;
	private final Callback callback;

	public MarkCompletedDialog(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void show() {
		if (activity == null) {
			return;
		}
		String[] options = {
				LVATabUtilities.getLocalizedString(activity.getString(R.string.complete_now)),
				LVATabUtilities.getLocalizedString(activity.getString(R.string.complete_previously))
		};
		new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(LVATabUtilities.getLocalizedString(activity.getString(R.string.mark_as_complete)))
				.setItems(options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no callback a row tap only closes the dialog.
						if (callback == null) {
							return;
						}
						// Index 0 is the first option, complete now; any other index, here only 1,
						// means complete previously.
						if (which == 0) {
							callback.onClickOnCompleteNow();
						} else {
							callback.onClickOnCompletePreviously();
						}
					}
				})
				.setNegativeButton(LVATabUtilities.getLocalizedString(activity.getString(R.string.cancel)), null)
				.show();
	}
}
