package com.brideno.refactor.customView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brideno.core.LVATabUtilities;
import com.brideno.refactor.font.FontHandler;

/**
 * Short pop-up confirming that something was added to a play list, with the text given by the
 * caller. Nothing is built until {@link #show()}, so it can be created without an activity.
 */
public class AddedToPlayListToast {

	private final Activity activity;
	private final String text;

	public AddedToPlayListToast(Activity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	/**
	 * Shows the pop-up on the UI thread (callers may be on another thread)
	 */
	public void show() {
		// Without an activity there is no UI thread to post to, so nothing is shown.
		if (activity == null) {
			return;
		}
		// The toast and its views are built inside the Runnable so that creation happens on the UI
		// thread, whatever thread calls show().
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = new Toast(activity);
				toast.setView(createView(activity, text));
				toast.setDuration(Toast.LENGTH_SHORT);
				// Sits 96 dp above the bottom edge, centred across the screen.
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, LVATabUtilities.dpToPx(96));
				toast.show();
			}
		});
	}

	/**
	 * The rounded dark pop-up with a tick and the text, shared with {@link MarkCompleteToast}
	 */
	static LinearLayout createView(Context context, String text) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int padding = LVATabUtilities.dpToPx(12);
		// Side padding is twice the vertical padding: 24 dp left and right, 12 dp top and bottom.
		layout.setPadding(padding * 2, padding, padding * 2, padding);
		GradientDrawable background = new GradientDrawable();
		// ARGB colour: alpha E6 (about 90% opaque) over a dark grey.
		background.setColor(0xE6222222);
		background.setCornerRadius(LVATabUtilities.dpToPx(24));
		layout.setBackground(background);

		TextView tick = new TextView(context);
		tick.setText("\u2713");
		tick.setTextColor(0xFFFFFFFF);
		tick.setTextSize(18);
		// The tick's right padding reuses the same 12 dp as the gap before the text.
		tick.setPadding(0, 0, padding, 0);
		layout.addView(tick);

		TextView message = new TextView(context);
		message.setText(text);
		message.setTextColor(0xFFFFFFFF);
		message.setTextSize(15);
		FontHandler.setupFontForRest(message);
		layout.addView(message);
		return layout;
	}
}
