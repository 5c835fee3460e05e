// Stand-in for Google Play services' Scope: an OAuth 2.0 scope asked of a signed-in account (there is none here).
package com.google.android.gms.common.api;

public final class Scope {
    /**
     * The URI is dropped here, unlike Play services, whose Scope keeps it.
     */
    public Scope(String scopeUri) {
    }
}
