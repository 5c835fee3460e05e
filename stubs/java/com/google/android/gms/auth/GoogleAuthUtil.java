// Stand-in for Google Play services' GoogleAuthUtil (a sign-in service): it never signs in, so no token is ever issued.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // Always throws, unlike Play services, which returns a token for a signed-in account.
        throw new GoogleAuthException("No token for account " + accountName + ": Google sign-in is not available");
    }
}
