// Stand-in for Google Play services' Plus API (a sign-in service): connecting to it fails, as no account is signed in.
package com.google.android.gms.plus;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api<Void> API = new Api<Void>(true);
    public static final Scope SCOPE_PLUS_LOGIN = new Scope(Scopes.PLUS_LOGIN);
    public static final Scope SCOPE_PLUS_PROFILE = new Scope(Scopes.PLUS_ME);

    public static final class AccountApi {
        /** The name of the signed-in account: there is none. */
        public static String getAccountName(GoogleApiClient client) {
            return null;
        }
    }
}
