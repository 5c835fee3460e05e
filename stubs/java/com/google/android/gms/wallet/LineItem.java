// Stand-in for Google Play services' Wallet LineItem: one line of a Cart; nothing here reads it, as the wallet stand-in never pays (see Wallet).
package com.google.android.gms.wallet;

public final class LineItem {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Setters ignore their values, unlike the real builder.
         */
        public Builder setDescription(String description) {
            return this;
        }

        public Builder setQuantity(String quantity) {
            return this;
        }

        public Builder setUnitPrice(String unitPrice) {
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            return this;
        }

        public LineItem build() {
            return new LineItem();
        }
    }
}
