/*
 * Empty-state view built entirely in code: a frame in the app's scheme colour holding a column
 * with a localised title and a localised message below it, both centred and styled through
 * FontHandler. The column spans the frame's width and sits in its vertical centre.
 */
package com.brideno.refactor.customView;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.font.FontHandler;

/**
 * Empty state of a tab that only lists purchased content while the user owns nothing in it
 */
public class OnlyDisplayPurchasedContentWithNoItemView extends FrameLayout {

	public OnlyDisplayPurchasedContentWithNoItemView(Context context) {
		super(context);
		setBackgroundColor(GetPropertiesApp.getColorScheme());

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		// 32dp padding on every side keeps wrapped text away from the screen edges.
		int padding = LVATabUtilities.dpToPx(32);
		content.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setText(LVATabUtilities.getLocalizedString(context.getString(R.string.no_purchased_content_title)));
		title.setTextColor(GetPropertiesApp.getColorText());
		title.setTextSize(20);
		FontHandler.setupFont(title, 1);
		content.addView(title);

		TextView message = new TextView(context);
		message.setGravity(Gravity.CENTER);
		message.setText(LVATabUtilities.getLocalizedString(context.getString(R.string.no_purchased_content_message)));
		message.setTextColor(GetPropertiesApp.getColorText());
		// 12dp gap between the title and the message.
		message.setPadding(0, LVATabUtilities.dpToPx(12), 0, 0);
		FontHandler.setupFontForRest(message);
		content.addView(message);

		// The column is as wide as the frame but only as tall as its text, and Gravity.CENTER in
		// these LayoutParams places it in the middle of the frame.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
