// Stand-in for Google Play services' ProxyCard: the card a full wallet pays with, a plain value.
package com.google.android.gms.wallet;

import java.io.Serializable;

public final class ProxyCard implements Serializable {
    private final String pan;
    private final String cvn;
    private final int expirationMonth;
    private final int expirationYear;

    public ProxyCard(String pan, String cvn, int expirationMonth, int expirationYear) {
        this.pan = pan;
        this.cvn = cvn;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
    }

    public String getPan() {
        return pan;
    }

    public String getCvn() {
        return cvn;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }
}
