package com.brideno.refactor.customView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;

/**
 * Alert with a title, a message and an OK button in the app's highlight colour. Nothing is built
 * until {@link #show()}, so it can be created without an activity.
 */
public class LVADialog {

	private final Activity activity;
	private final String title;
	private final String message;

	public LVADialog(Activity activity, String title, String message) {
		this.activity = activity;
		this.title = title;
		this.message = message;
	}

	public void show() {
		if (activity == null) {
			return;
		}
		// A new dialog is built on each call. The OK button only dismisses it.
		AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(LVATabUtilities.getLocalizedString(activity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		dialog.show();
		// getButton returns a button only after show(), so the colour is set afterwards.
		Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (ok != null) {
			ok.setTextColor(GetPropertiesApp.getHighlightHEX());
		}
	}
}
