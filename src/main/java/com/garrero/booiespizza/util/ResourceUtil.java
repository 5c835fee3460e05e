package com.garrero.booiespizza.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.garrero.booiespizza.controller.GarreRoApplication;

public class ResourceUtil {
	public static String getString(int id) {
		Resources res = GarreRoApplication.getAppContext().getResources();
		return res.getString(id);
	}

	public static String getResourceName(int resourcePropertyName) {
		Resources res = GarreRoApplication.getAppContext().getResources();
		return res.getResourceEntryName(resourcePropertyName);
	}

	public static int getColor(int id) {
		return ViewUtil.getColor(GarreRoApplication.getAppContext(), id);
	}

	public static Drawable getDrawable(int id) {
		Resources res = GarreRoApplication.getAppContext().getResources();
		return res.getDrawable(id);
	}
}
