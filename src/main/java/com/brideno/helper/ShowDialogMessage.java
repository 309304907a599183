/*
 * Builds and shows alert dialogs in the light device-default theme, with button texts taken from
 * string resources and passed through getLocalizedString. Overloads without an activity fall
 * through to ones using LVATabUtilities.mainActivity, and each path checks canShow before
 * building, since showing a dialog on a finishing or destroyed activity fails. The premium and
 * subscription dialogs wire their buttons to Utilities and LVATabUtilities actions; the other
 * dialogs pass the caller's listeners straight to their buttons.
 */
package com.brideno.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;

/**
 * Standard alert dialogs, shown on the main activity unless one is given. Nothing is shown while
 * the activity is missing or finishing.
 */
public class ShowDialogMessage {

	/**
	 * Message with an OK button
	 */
	public static void showDialog(String title, String message) {
		// A null listener still gives a working OK button, because AlertDialog closes itself on
		// any button press.
		showDialog(title, message, null);
	}

	/**
	 * Message with an OK button that calls the listener (title and listener may be null)
	 */
	public static void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
		// The main activity is read at call time, so the dialog appears on whichever activity is
		// stored there now, or not at all if none is.
		showDialog(LVATabUtilities.mainActivity, title, message, listener);
	}

	public static void showDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
		if (!canShow(activity)) {
			return;
		}
		// Every dialog here uses this same light theme regardless of the app's own colour scheme.
		new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(localized(activity, R.string.ok), listener)
				.show();
	}

	/**
	 * Message with two labelled buttons (the second listener may be null, which just closes)
	 */
	public static void showDialog(Activity activity, String title, String message, DialogInterface.OnClickListener first, String firstLabel, DialogInterface.OnClickListener second, String secondLabel) {
		if (!canShow(activity)) {
			return;
		}
		// Both labels are shown as the caller passed them, without localization.
		new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(firstLabel, first)
				.setNegativeButton(secondLabel, second)
				.show();
	}

	/**
	 * The Yes and Cancel labels are fixed here; a null negative listener closes the dialog without
	 * further action.
	 */
	public static void showDialogDeleteAllDownload(Activity activity, String title, String message, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		if (!canShow(activity)) {
			return;
		}
		new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(localized(activity, R.string.yes), positive)
				.setNegativeButton(localized(activity, R.string.cancel), negative)
				.show();
	}

	/**
	 * Premium content: sign in, or subscribe to watch
	 */
	public static void showConfirmPremium() {
		final Activity activity = LVATabUtilities.mainActivity;
		if (!canShow(activity)) {
			return;
		}
		new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(localized(activity, R.string.premium_content_title))
				.setMessage(localized(activity, R.string.premium_content_message))
				.setPositiveButton(localized(activity, R.string.subscribe), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the purchase screen with a null first argument and the screen name
						// "PurchaseScreen".
						Utilities.showPurchaseFullScreen(null, "PurchaseScreen");
					}
				})
				.setNeutralButton(localized(activity, R.string.sign_in), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The neutral button sits between Subscribe and Cancel and leads to
						// sign-in instead of buying.
						Utilities.showLoginScreenForVideo();
					}
				})
				.setNegativeButton(localized(activity, R.string.cancel), null)
				.show();
	}

	/**
	 * The subscription was bought in the store, so it is managed (or cancelled) there
	 */
	public static void showAlertSubscription() {
		Activity activity = LVATabUtilities.mainActivity;
		if (!canShow(activity)) {
			return;
		}
		new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(localized(activity, R.string.manage_subscription_title))
				.setMessage(localized(activity, R.string.manage_subscription_message))
				.setPositiveButton(localized(activity, R.string.manage_subscription), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LVATabUtilities.openMySubscriptionsInGooglePlay();
					}
				})
				.setNegativeButton(localized(activity, R.string.cancel), null)
				.show();
	}

	/**
	 * No video matches the search
	 */
	public static void showNoSearch() {
		Activity activity = LVATabUtilities.mainActivity;
		if (!canShow(activity)) {
			return;
		}
		// Passing the checked activity to the four-argument overload keeps both texts and the
		// dialog on that same activity.
		showDialog(activity, localized(activity, R.string.no_search_results_title), localized(activity, R.string.no_search_results_message), null);
	}

	private static boolean canShow(Activity activity) {
		// isFinishing catches an activity on its way out and isDestroyed one already torn down;
		// either would make show() throw a window token error.
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}

	private static String localized(Activity activity, int stringId) {
		// Loads the resource text from the activity first, then passes it through
		// getLocalizedString, the same step custom texts go through in this document.
		return LVATabUtilities.getLocalizedString(activity.getString(stringId));
	}
}
