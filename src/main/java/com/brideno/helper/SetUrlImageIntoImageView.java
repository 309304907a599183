package com.brideno.helper;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Remote image loading into image views
 */
public class SetUrlImageIntoImageView {

	/**
	 * Loads the image at its own size, leaving the scaling to the view's scale type
	 */
	public static void setUrlImageIntoWithoutFitCenter(ImageView imageView, String url) {
		// A null view is ignored.
		if (imageView == null) {
			return;
		}
		// dontTransform stops Glide from deriving a crop or fit from the view's scale type.
		Glide.with(imageView.getContext()).load(url).dontTransform().into(imageView);
	}
}
