package com.garrero.booiespizza.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrero.booiespizza.controller.GarreRoApplication;

public class ConnectionChecker {

	public static boolean hasInternet() {
		ConnectivityManager manager = (ConnectivityManager) GarreRoApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// No active network gives null. Connected does not mean the internet can be reached.
		return network != null && network.isConnected();
	}
}
