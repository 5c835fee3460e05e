package com.garrero.booiespizza.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Blend modes between two bitmaps.
 */
public class Blend {

	/**
	 * Overlays the mask on the background (the "overlay" blend mode).
	 *
	 * @return a new bitmap, the size of the background; the mask is stretched to it
	 */
	public static Bitmap overlay(Bitmap background, Bitmap mask) {
		// Copies, so the background is left unchanged; mutable, as a Canvas can only draw into a
		// mutable bitmap.
		Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
		// A null source rect takes the whole mask; filtering smooths the stretch.
		canvas.drawBitmap(mask, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
		return result;
	}
}
