// Stand-in for Google Play services' Wallet LineItem: one line of a Cart, a plain value.
package com.google.android.gms.wallet;

import java.io.Serializable;

public final class LineItem implements Serializable {
    private String description;
    private String quantity;
    private String unitPrice;
    private String totalPrice;
    private String currencyCode;

    private LineItem() {
    }

    public static Builder newBuilder() {
        return new LineItem().new Builder();
    }

    public String getDescription() {
        return description;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setDescription(String description) {
            LineItem.this.description = description;
            return this;
        }

        public Builder setQuantity(String quantity) {
            LineItem.this.quantity = quantity;
            return this;
        }

        public Builder setUnitPrice(String unitPrice) {
            LineItem.this.unitPrice = unitPrice;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            LineItem.this.totalPrice = totalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            LineItem.this.currencyCode = currencyCode;
            return this;
        }

        public LineItem build() {
            return LineItem.this;
        }
    }
}
