// Stand-in for Google Play services' FullWalletRequest: asks for the payment credentials of a picked wallet; nothing here reads it, as the wallet stand-in never pays (see Wallet).
package com.google.android.gms.wallet;

import java.io.Serializable;

/**
 * Serializable here; Play services' FullWalletRequest is Parcelable.
 */
public final class FullWalletRequest implements Serializable {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setGoogleTransactionId(String googleTransactionId) {
            return this;
        }

        public Builder setCart(Cart cart) {
            return this;
        }

        public FullWalletRequest build() {
            return new FullWalletRequest();
        }
    }
}
