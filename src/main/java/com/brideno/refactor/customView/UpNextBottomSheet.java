/*
 * Resolves its video from LVATabUtilities.vidAppVideos by the id in the arguments on every call; a
 * missing video gives an empty title and actions that send nothing.
 */
package com.brideno.refactor.customView;

import android.os.Bundle;

import com.brideno.core.IItem;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Video;

/**
 * Actions sheet of a video card
 */
public class UpNextBottomSheet extends BaseActionMoreBottomSheet {

	/**
	 * Stores the video id under ITEM_ID for getItemId to read back.
	 */
	public static BaseActionMoreBottomSheet instanceUpNextSheet(String videoId) {
		UpNextBottomSheet sheet = new UpNextBottomSheet();
		Bundle args = new Bundle();
		args.putString(ITEM_ID, videoId);
		sheet.setArguments(args);
		return sheet;
	}

	private Video getVideo() {
		return LVATabUtilities.vidAppVideos.get(getItemId());
	}

	@Override
	protected IItem getItem() {
		return getVideo();
	}

	@Override
	protected String getItemTitle() {
		Video video = getVideo();
		return video != null ? video.getTitle() : "";
	}

	@Override
	protected boolean canFavorite() {
		// Videos always get the favourites row, even when the video is not found.
		return true;
	}
}
