package com.brideno.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brideno.core.LVAFragment;

/**
 * Plain layer in the app's background colour, put under a pushed screen so the tab content does
 * not show through it
 */
public class BackgroundFragment extends LVAFragment {

	private boolean fullScreen = false;

	/**
	 * Set this before the view is created; onCreateView reads it only once.
	 */
	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout background = new FrameLayout(inflater.getContext());
		// The height follows the container only in fullScreen mode; otherwise it wraps the
		// content.
		int height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		background.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		background.setBackgroundColor(GetPropertiesApp.getColorScheme());
		// Swallows touches so nothing underneath reacts
		background.setClickable(true);
		return background;
	}
}
