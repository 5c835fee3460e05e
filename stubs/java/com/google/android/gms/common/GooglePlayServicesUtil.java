// Stand-in for Google Play services' GooglePlayServicesUtil: the stand-ins in stubs/ are always present.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, unlike Play services, which checks the device's installed version.
        return ConnectionResult.SUCCESS;
    }
}
