package com.garrero.booiespizza.util;

import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.model.CNRestaurant;
import com.google.android.gms.maps.model.LatLng;

public class DistanceMeasurer {

	/**
	 * Mean radius of the earth, so the distances come out in miles.
	 */
	private static final double EARTH_RADIUS_MILES = 3958.75;

	/**
	 * @return the index of the restaurant nearest to location, or -1 when there are none
	 */
	public static int indexOfClosestRestaurant(LatLng location) {
		CNRestaurant[] restaurants = AppDataController.getInstance().getRestaurants();
		int closest = -1;
		double closestDistance = Double.MAX_VALUE;
		for (int i = 0; i < restaurants.length; i++) {
			LatLng position = restaurants[i].getLatLng();
			double distance = distFrom(location.latitude, location.longitude, position.latitude, position.longitude);
			// Strict <, so on a tie the restaurant earlier in the array wins.
			if (distance < closestDistance) {
				closest = i;
				closestDistance = distance;
			}
		}
		return closest;
	}

	public static boolean isClosestRestaurant(LatLng location, int index) {
		// Finds the nearest again on each call. With no restaurants, index -1 matches.
		return indexOfClosestRestaurant(location) == index;
	}

	/**
	 * @return the great-circle distance between the two points, in miles
	 */
	public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Haversine formula. Example: one degree of latitude gives about 69.1 miles.
		return EARTH_RADIUS_MILES * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
