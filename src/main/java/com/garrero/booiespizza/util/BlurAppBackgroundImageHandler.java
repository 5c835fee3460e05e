package com.garrero.booiespizza.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.ImageKeys;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

/**
 * Blurs the app's background off the main thread: the pre-blur image of the cache (the splash
 * screen's blend of the background and its mask), or else the plain background, becomes the
 * cache's BACKGROUND image, which the screens then show behind their content.
 */
public class BlurAppBackgroundImageHandler {
	/** The image is blurred at this fraction of its size; its drawable stretches it back. */
	private static final int SCALE_DOWN = 4;
	/**
	 * Radius in pixels of the scaled-down image; each box spans 2 * RADIUS + 1 = 13 pixels.
	 */
	private static final int RADIUS = 6;
	/**
	 * Each pass is one row sweep and one column sweep; three box passes come close to a gaussian.
	 */
	private static final int PASSES = 3;

	private Context context;
	private ImageCache cache;
	private boolean isComplete = false;
	private SimpleCallback onComplete;

	public BlurAppBackgroundImageHandler(Context context, ImageCache cache) {
		this.context = context;
		this.cache = cache;
	}

	/** Starts the blur; the callback set with setOnComplete runs on the main thread when it is done. */
	public void blurBgImage() {
		Bitmap source = cache.get(ImageKeys.PRE_BLUR_BG);
		if (source == null) {
			// The fallback is decoded on the calling thread, not in doInBackground.
			source = BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.garrero_background);
		}
		final Bitmap image = source;

		AsyncTaskInstrumentation.execute(new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return blur(image);
			}

			@Override
			protected void onPostExecute(Bitmap blurred) {
				// onPostExecute runs on the main thread, so the cache write, the flag and the
				// callback all happen there.
				cache.put(ImageKeys.BACKGROUND, blurred);
				// Set before the callback, so a callback that checks isComplete sees true.
				isComplete = true;
				if (onComplete != null) {
					onComplete.call();
				}
			}
		}, new Void[0]);
	}

	public boolean isComplete() {
		return isComplete;
	}

	/**
	 * A callback set after the blur has finished is never called; check isComplete as well.
	 */
	public void setOnComplete(SimpleCallback onComplete) {
		this.onComplete = onComplete;
	}

	/** A box blur, run a few times over rows and columns (close to a gaussian blur). */
	private static Bitmap blur(Bitmap image) {
		// Example: a 1080 x 1920 image is blurred at 270 x 480; max keeps at least one pixel each
		// way.
		int width = Math.max(1, image.getWidth() / SCALE_DOWN);
		int height = Math.max(1, image.getHeight() / SCALE_DOWN);
		Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);

		int[] pixels = new int[width * height];
		int[] transposed = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		// Each blurRows call blurs one direction and transposes, so a pair blurs both ways and
		// leaves the result in pixels again.
		for (int i = 0; i < PASSES; i++) {
			blurRows(pixels, transposed, width, height);
			blurRows(transposed, pixels, height, width);
		}

		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, width, 0, 0, width, height);
		return blurred;
	}

	/** Blurs each row of src (width x height) and writes the result transposed into dst (height x width). */
	private static void blurRows(int[] src, int[] dst, int width, int height) {
		int size = 2 * RADIUS + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int[] sum = new int[4];
			for (int i = -RADIUS; i <= RADIUS; i++) {
				// Primes the window for x = 0. Indices outside the row repeat the edge pixel, so
				// edges are not darkened.
				add(sum, src[row + Math.min(Math.max(i, 0), width - 1)], 1);
			}
			for (int x = 0; x < width; x++) {
				// Channels are A, R, G, B. Each sum is at most 13 * 255 = 3315, so int sums cannot
				// overflow. The write goes to dst transposed.
				dst[x * height + y] = (sum[0] / size) << 24 | (sum[1] / size) << 16 | (sum[2] / size) << 8 | sum[3] / size;
				// Slides the window from x to x + 1: the pixel at x + RADIUS + 1 enters and the
				// one at x - RADIUS leaves, both clamped to the row.
				add(sum, src[row + Math.min(x + RADIUS + 1, width - 1)], 1);
				add(sum, src[row + Math.max(x - RADIUS, 0)], -1);
			}
		}
	}

	private static void add(int[] sum, int pixel, int sign) {
		// Uses >>> so the alpha byte comes out as 0..255, not negative.
		sum[0] += sign * (pixel >>> 24);
		sum[1] += sign * (pixel >> 16 & 0xFF);
		sum[2] += sign * (pixel >> 8 & 0xFF);
		sum[3] += sign * (pixel & 0xFF);
	}
}
