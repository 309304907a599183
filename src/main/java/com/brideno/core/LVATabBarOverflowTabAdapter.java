package com.brideno.core;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.font.FontHandler;

/**
 * Rows of the "More" page: the main tabs that do not fit along the bottom bar. The overflow tab
 * takes the last bottom slot, so row k is main tab (max - 1 + k), the page held in navigator slot
 * (max + k).
 */
public class LVATabBarOverflowTabAdapter extends BaseAdapter {

	private final Activity activity;

	public LVATabBarOverflowTabAdapter(Activity activity) {
		this.activity = activity;
	}

	private int getFirstOverflowIndex() {
		// Index of the first main tab that does not fit along the bottom. With a maximum of 5 it
		// is 4, because slot 5 shows "More".
		return LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() - 1;
	}

	@Override
	public int getCount() {
		if (LVATabUtilities.mainTabs == null) {
			return 0;
		}
		// Never negative. With 3 main tabs and a first index of 4, the list is empty.
		return Math.max(0, LVATabUtilities.mainTabs.size() - getFirstOverflowIndex());
	}

	@Override
	public Tab getItem(int position) {
		return LVATabUtilities.mainTabs.get(getFirstOverflowIndex() + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Rows are recycled. Every field is set below, so nothing from an earlier tab remains.
		if (row == null) {
			row = LayoutInflater.from(activity).inflate(R.layout.item_overflow_tab, parent, false);
		}
		Tab tab = getItem(position);

		TextView name = row.findViewById(R.id.overflow_name);
		name.setText(tab.getName());
		name.setTextColor(GetPropertiesApp.getTextNormal());
		FontHandler.setupFont(name, 5);

		ImageView icon = row.findViewById(R.id.overflow_icon);
		showIcon(icon, tab.getIcon());
		return row;
	}

	/**
	 * The icon is a drawable of the app when one has that name (extension dropped), otherwise an
	 * image URL.
	 */
	private void showIcon(ImageView icon, String iconName) {
		if (TextUtils.isEmpty(iconName)) {
			icon.setImageDrawable(null);
			return;
		}
		// Only the last extension is dropped, so "play.icon.png" is looked up as "play.icon".
		String drawableName = iconName.contains(".") ? iconName.substring(0, iconName.lastIndexOf('.')) : iconName;
		int drawableId = activity.getResources().getIdentifier(drawableName, "drawable", activity.getPackageName());
		// getIdentifier returns 0 when no drawable has that name. The full name is then loaded as
		// an image URL.
		if (drawableId != 0) {
			icon.setImageResource(drawableId);
		} else {
			Glide.with(activity).load(iconName).into(icon);
		}
		// Tinted with the text color, whether the icon is a drawable or a loaded image.
		icon.setColorFilter(GetPropertiesApp.getTextNormal());
	}
}
