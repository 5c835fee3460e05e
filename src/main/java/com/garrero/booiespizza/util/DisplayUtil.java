package com.garrero.booiespizza.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.garrero.booiespizza.controller.GarreRoApplication;

public class DisplayUtil {

	/** The size of the default display, in a new Point on each call. */
	public static Point getScreenSize() {
		// Uses the application context, so this works without an Activity.
		WindowManager wm = (WindowManager) GarreRoApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		return getScreenSize(wm.getDefaultDisplay());
	}

	/** The size of the given display, in a new Point on each call. */
	public static Point getScreenSize(Display display) {
		Point size = new Point();
		// getSize gives the area the app can use, which may leave out system bars.
		display.getSize(size);
		return size;
	}
}
