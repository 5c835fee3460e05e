/*
 * Reports whether Google Play Services is usable on this device by comparing the availability
 * result for the app context with ConnectionResult.SUCCESS.
 */
package com.garrero.booiespizza.gcm;

import com.garrero.booiespizza.controller.GarreRoApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GPServices {
	private static boolean hasGooglePlayServices() {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(GarreRoApplication.getInstance().getApplicationContext()) == ConnectionResult.SUCCESS;
	}
	
	public static boolean checkGPServices() {
		return hasGooglePlayServices();
	}
}
