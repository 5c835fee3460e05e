// Stand-in for Google Play services' MaskedWalletRequest: asks the buyer to pick a card for an estimated total, a plain value.
package com.google.android.gms.wallet;

import java.io.Serializable;

public final class MaskedWalletRequest implements Serializable {
    private boolean phoneNumberRequired;
    private String currencyCode;
    private String estimatedTotalPrice;
    private Cart cart;

    private MaskedWalletRequest() {
    }

    public static Builder newBuilder() {
        return new MaskedWalletRequest().new Builder();
    }

    public boolean isPhoneNumberRequired() {
        return phoneNumberRequired;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getEstimatedTotalPrice() {
        return estimatedTotalPrice;
    }

    public Cart getCart() {
        return cart;
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setPhoneNumberRequired(boolean required) {
            phoneNumberRequired = required;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            MaskedWalletRequest.this.currencyCode = currencyCode;
            return this;
        }

        public Builder setEstimatedTotalPrice(String estimatedTotalPrice) {
            MaskedWalletRequest.this.estimatedTotalPrice = estimatedTotalPrice;
            return this;
        }

        public Builder setCart(Cart cart) {
            MaskedWalletRequest.this.cart = cart;
            return this;
        }

        public MaskedWalletRequest build() {
            return MaskedWalletRequest.this;
        }
    }
}
