// Stand-in for Google Play services' Wallet Cart: what is bought and its total; nothing here reads it, as the wallet stand-in never pays (see Wallet).
package com.google.android.gms.wallet;

public final class Cart {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setTotalPrice(String totalPrice) {
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            return this;
        }

        public Builder addLineItem(LineItem lineItem) {
            return this;
        }

        public Cart build() {
            return new Cart();
        }
    }
}
