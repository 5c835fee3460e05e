// Stand-in for Google Play services' MaskedWalletRequest: asks the buyer to pick a card for an estimated total; nothing here reads it, as the wallet stand-in never pays (see Wallet).
package com.google.android.gms.wallet;

import java.io.Serializable;

public final class MaskedWalletRequest implements Serializable {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Setters ignore their values, unlike the real builder.
         */
        public Builder setPhoneNumberRequired(boolean required) {
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            return this;
        }

        public Builder setEstimatedTotalPrice(String estimatedTotalPrice) {
            return this;
        }

        public Builder setCart(Cart cart) {
            return this;
        }

        public MaskedWalletRequest build() {
            return new MaskedWalletRequest();
        }
    }
}
