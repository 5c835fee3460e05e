package com.garrero.booiespizza.util;

import android.os.Build;

public class DeviceUtil {

	/**
	 * @return the maker and model of the device, such as "samsung SM-G900F"
	 */
	public static String getDeviceName() {
		// These come from the build, so many devices share the same name.
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * @return the Android version of the device, such as "5.0"
	 */
	public static String getVersionNumber() {
		return Build.VERSION.RELEASE;
	}
}
