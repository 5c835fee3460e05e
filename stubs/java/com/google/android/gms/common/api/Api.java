// Stand-in for Google Play services' Api: names an API a GoogleApiClient connects to.
package com.google.android.gms.common.api;

/** @param <O> the options type the API takes ({@code Void} when it takes none) */
public final class Api<O> {
    final boolean needsSignIn;

    /** @param needsSignIn whether connecting needs a signed-in Google account */
    public Api(boolean needsSignIn) {
        this.needsSignIn = needsSignIn;
    }
}
