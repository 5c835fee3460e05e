// Stand-in for Google Play services' LocationServices: the fused provider answers the device's last known
// location from android.location.LocationManager (set in a Robolectric test through ShadowLocationManager).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api<Void> API = new Api<Void>(false);

    /**
     * This is a class with a static method; in Play services, FusedLocationApi is an instance
     * field of an interface type.
     */
    public static final class FusedLocationApi {
        /** The newest last known location among the enabled providers, or null. */
        public static Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }
    }
}
