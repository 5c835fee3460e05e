/*
 * Static shortcuts that read strings, resource entry names, colors and drawables from the
 * application context, and that geocode a user address through the platform Geocoder with a US
 * locale.
 */
package com.garrero.booiespizza.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;

import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.model.CNUserAddress;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ResourceUtil {
	public static String getString(int id) {
		Resources res = GarreRoApplication.getAppContext().getResources();
		return res.getString(id);
	}

	public static String getResourceName(int id) {
		Resources res = GarreRoApplication.getAppContext().getResources();
		return res.getResourceEntryName(id);
	}

	public static int getColor(int id) {
		// Delegates so the color lookup uses the call that suits the running API level.
		return ViewUtil.getColor(GarreRoApplication.getAppContext(), id);
	}

	public static Drawable getDrawable(int id) {
		Resources res = GarreRoApplication.getAppContext().getResources();
		return res.getDrawable(id);
	}

	/** Geocodes the address; null when it isn't found. Blocks: call it off the UI thread. */
	public static Address getAddress(CNUserAddress address) {
		Geocoder geocoder = new Geocoder(GarreRoApplication.getAppContext(), Locale.US);
		try {
			List<Address> found = geocoder.getFromLocationName(String.format(Locale.US, "%s, %s, %s %s",
					address.getStreetAddress1(), address.getCity(), address.getState(), address.getZip()), 1);
			return found == null || found.isEmpty() ? null : found.get(0);
		} catch (IOException e) {
			// An I/O failure, for example no network or no geocoding backend, gives null, the same
			// result as no match.
			return null;
		}
	}
}
