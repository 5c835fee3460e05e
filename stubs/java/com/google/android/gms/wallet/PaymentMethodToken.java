// Stand-in for Google Play services' PaymentMethodToken: the payment processor's token (JSON) for a full wallet, a plain value.
package com.google.android.gms.wallet;

import java.io.Serializable;

public final class PaymentMethodToken implements Serializable {
    private final String token;

    public PaymentMethodToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
