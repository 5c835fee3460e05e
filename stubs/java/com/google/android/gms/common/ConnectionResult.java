// Stand-in for Google Play services' ConnectionResult: the outcome of a GoogleApiClient connection.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    /** No failure here comes with a resolution screen: there is no account to pick or consent to give. */
    public boolean hasResolution() {
        return false;
    }

    /** Starts nothing, as there is no resolution (see {@link #hasResolution()}). */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
