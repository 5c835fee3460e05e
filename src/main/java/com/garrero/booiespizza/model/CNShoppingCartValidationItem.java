package com.garrero.booiespizza.model;

import com.google.gson.annotations.SerializedName;

/**
 * A line that the server adds to the validated cart: a discount or a coupon.
 */
public class CNShoppingCartValidationItem {

    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type;

    @SerializedName("name")
    private String name;

    @SerializedName("quantity")
    private int quantity;

    @SerializedName("total")
    private double total;

    /**
     * Starts non-null so callers can read it without a check when the JSON lacks serving_size; an
     * explicit null still replaces it.
     */
    @SerializedName("serving_size")
    private ServingSize serving_size = new ServingSize();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ServingSize getServing_size() {
        return serving_size;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * What the line stands for (its description) and its amount.
     */
    public static class ServingSize {

        @SerializedName("name")
        private String name;

        @SerializedName("price")
        private double price;

        /**
         * False when the JSON doesn't say.
         */
        @SerializedName("is_taxable")
        private boolean is_taxable;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setIs_taxable(boolean is_taxable) {
            this.is_taxable = is_taxable;
        }
    }
}
