package com.brideno.refactor.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.brideno.core.LVAFragment;

/**
 * Full-screen panel shown over the current page: the page behind is captured when the fragment is
 * created, blurred and drawn as the background of {@link #getRootView()}, and the panel
 * ({@link #getMainView()}) fades in to {@link #getAlpha()}.
 */
public abstract class ShowBlurBackgroundViewBehind extends LVAFragment {

	/**
	 * The snapshot is taken at this fraction of the screen size, which also widens the blur
	 */
	private static final int DOWN_SCALE = 8;
	/**
	 * Radius in pixels of the downscaled snapshot, so about 24 screen pixels at a DOWN_SCALE of 8.
	 */
	private static final int BLUR_RADIUS = 3;
	private static final long FADE_IN_DURATION = 400L;

	/**
	 * Subclasses clear it before super.onCreate to keep the page behind unblurred
	 */
	protected boolean isShowBlurBackGroundViewBehind = true;

	private Bitmap blurredBackground;
	private boolean backgroundApplied = false;

	/**
	 * @return the panel that fades in
	 */
	protected abstract View getMainView();

	/**
	 * @return the view that gets the blurred page behind as background
	 */
	protected abstract View getRootView();

	/**
	 * @return the alpha the panel ends at: slightly see-through over a blurred page, opaque otherwise
	 */
	public float getAlpha() {
		return isShowBlurBackGroundViewBehind ? 0.95f : 1f;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured in onCreate, before this fragment's view exists to cover the page. Taken once
		// per instance: a recreated view reuses the first snapshot.
		if (isShowBlurBackGroundViewBehind && blurredBackground == null) {
			blurredBackground = captureAndBlurPageBehind();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Applied once per view; onDestroyView clears the flag, so a recreated view gets the
		// background and fade again.
		if (backgroundApplied) {
			return;
		}
		View rootView = getRootView();
		if (rootView == null) {
			// The flag stays false here, so the next onStart tries again.
			return;
		}
		backgroundApplied = true;
		if (blurredBackground != null) {
			rootView.setBackground(new BitmapDrawable(getResources(), blurredBackground));
		}
		View mainView = getMainView();
		if (mainView != null) {
			// Starts transparent so each first display fades in.
			mainView.setAlpha(0f);
			mainView.animate().alpha(getAlpha()).setDuration(FADE_IN_DURATION).start();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		backgroundApplied = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the bitmap with the fragment.
		blurredBackground = null;
	}

	private Bitmap captureAndBlurPageBehind() {
		FragmentActivity activity = getActivity();
		if (activity == null || activity.getWindow() == null) {
			return null;
		}
		View page = activity.getWindow().getDecorView();
		// E.g. a 1080 by 1920 page gives a 135 by 240 snapshot.
		int width = page.getWidth() / DOWN_SCALE;
		int height = page.getHeight() / DOWN_SCALE;
		// A page not laid out yet, or smaller than DOWN_SCALE pixels on a side, gives no snapshot;
		// the panel then shows without a blurred background.
		if (width <= 0 || height <= 0) {
			return null;
		}
		try {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Scaling the canvas draws the whole page into the small bitmap.
			canvas.scale(1f / DOWN_SCALE, 1f / DOWN_SCALE);
			page.draw(canvas);
			return blur(bitmap, BLUR_RADIUS);
		} catch (OutOfMemoryError | RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Box blur, one horizontal and one vertical pass of the given radius
	 */
	private static Bitmap blur(Bitmap bitmap, int radius) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] buffer = new int[pixels.length];
		boxBlur(pixels, buffer, width, height, radius, 1, width);
		// The second pass swaps roles, with lines as columns and width as the step, and reads the
		// first pass's output back into pixels.
		boxBlur(buffer, pixels, height, width, radius, width, 1);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Blurs along lines of {@code length} pixels; {@code step} moves along a line and {@code lineStep}
	 * to the next line.
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				// The window is clipped at the edges, so edge pixels average fewer neighbours;
				// count is never zero because pixel i itself is always in the window.
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int color = in[base + k * step];
					// The unsigned shift keeps alpha in 0 to 255; the other channels are masked.
					a += color >>> 24;
					r += (color >> 16) & 0xff;
					g += (color >> 8) & 0xff;
					b += color & 0xff;
					count++;
				}
				// Integer averages truncate; each channel stays in 0 to 255, so the packing cannot
				// overflow into another channel.
				out[base + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
			}
		}
	}
}
