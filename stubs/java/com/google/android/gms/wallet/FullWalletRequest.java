// Stand-in for Google Play services' FullWalletRequest: asks for the payment credentials of a picked wallet, a plain value.
package com.google.android.gms.wallet;

import java.io.Serializable;

public final class FullWalletRequest implements Serializable {
    private String googleTransactionId;
    private Cart cart;

    private FullWalletRequest() {
    }

    public static Builder newBuilder() {
        return new FullWalletRequest().new Builder();
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public Cart getCart() {
        return cart;
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setGoogleTransactionId(String googleTransactionId) {
            FullWalletRequest.this.googleTransactionId = googleTransactionId;
            return this;
        }

        public Builder setCart(Cart cart) {
            FullWalletRequest.this.cart = cart;
            return this;
        }

        public FullWalletRequest build() {
            return FullWalletRequest.this;
        }
    }
}
