// Stand-in for Google Play services' Wallet Cart: what is bought and its total, a plain value.
package com.google.android.gms.wallet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Cart implements Serializable {
    private String totalPrice;
    private String currencyCode;
    private final ArrayList<LineItem> lineItems = new ArrayList<LineItem>();

    private Cart() {
    }

    public static Builder newBuilder() {
        return new Cart().new Builder();
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public List<LineItem> getLineItems() {
        return lineItems;
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setTotalPrice(String totalPrice) {
            Cart.this.totalPrice = totalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            Cart.this.currencyCode = currencyCode;
            return this;
        }

        public Builder addLineItem(LineItem lineItem) {
            lineItems.add(lineItem);
            return this;
        }

        public Cart build() {
            return Cart.this;
        }
    }
}
