package com.garrero.booiespizza.model;

import com.google.gson.annotations.SerializedName;

/**
 * A service fee or gratuity that the restaurant adds to the order.
 */
public class CNShoppingCartServiceFee {

    @SerializedName("value")
    private double value;

    @SerializedName("name")
    private String name;

    /**
     * Stays an empty string when the JSON has no description, though an explicit null replaces it.
     */
    @SerializedName("description")
    private String description = "";

    /**
     * Gson uses this constructor, so the description default is kept.
     */
    public CNShoppingCartServiceFee() {
    }

    public CNShoppingCartServiceFee(double value, String name) {
        this.value = value;
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
