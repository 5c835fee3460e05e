/*
 * A HashMap from string keys to bitmaps, with two public string constants.
 */
package com.garrero.booiespizza.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.HashMap;

public class ImageCache extends HashMap<String, Bitmap> {
	private static final long serialVersionUID = 7262802210056683357L;
	private Rect rect;
	public final static String WIDTH = "w:";
	public final static String HEIGHT = "h:";

}
