package com.garrero.booiespizza.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Bitmap operations for the logo, the profile photo and the sidebar's screen buffer.
 */
public class ImageHelper {

	/**
	 * Cuts the blank (transparent or white) rows off the top and the bottom of the bitmap.
	 */
	public static Bitmap cropVerticalWhitesapce(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One buffer, reused for every row that is read.
		int[] row = new int[width];

		int top = 0;
		while (top < height && isBlankRow(bitmap, top, row)) {
			top++;
		}
		int bottom = height - 1;
		// Stops at top, so the first non-blank row is always kept.
		while (bottom > top && isBlankRow(bitmap, bottom, row)) {
			bottom--;
		}

		// An all-blank bitmap, or one with nothing to cut, comes back as the same object, not a
		// copy.
		if (top >= height || (top == 0 && bottom == height - 1)) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, 0, top, width, bottom - top + 1);
	}

	private static boolean isBlankRow(Bitmap bitmap, int y, int[] row) {
		bitmap.getPixels(row, 0, row.length, 0, y, row.length, 1);
		for (int pixel : row) {
			// A fully transparent pixel counts as blank whatever its colour, as does opaque white.
			// Off-white or half-transparent white does not.
			if (Color.alpha(pixel) != 0 && pixel != Color.WHITE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Masks the bitmap to the circle in its centre.
	 *
	 * @return a new square bitmap, the size of the bitmap's shorter side
	 */
	public static Bitmap maskOutRound(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		// The circle goes down first so that SRC_IN keeps the bitmap only where the circle is.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the bitmap. For example, 200 x 100 gives a 100 square drawn at x = -50, so the
		// middle 100 columns show.
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}

	/**
	 * Rounds the corners of the bitmap with the given radii.
	 *
	 * @return a new mutable bitmap of the same size
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float topLeft, float topRight, float bottomRight, float bottomLeft) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Path path = new Path();
		// Each corner takes an x and a y radius, in the order top-left, top-right, bottom-right,
		// bottom-left.
		path.addRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new float[] { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft },
				Path.Direction.CW);
		canvas.drawPath(path, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
