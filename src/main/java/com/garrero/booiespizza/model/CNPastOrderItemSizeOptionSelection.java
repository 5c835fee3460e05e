/*
 * One chosen option of a past order, read by Gson; category has no serialized name here and is set
 * by CNPastOrderItemSize when it groups or flattens the options.
 */
package com.garrero.booiespizza.model;

import com.google.gson.annotations.SerializedName;

public class CNPastOrderItemSizeOptionSelection implements ICNOption {
    @SerializedName("id")
    private int id;

    @SerializedName("price")
    private double price;

    @SerializedName("name")
    private String name;

    @SerializedName("quantity")
    private int quantity;

    /**
     * Starts as true; only setActive changes it.
     */
    private boolean active = true;

    private String category;

    public double getPrice() {
        return this.price;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Returns true for every instance, whatever its fields hold.
     */
    public boolean isRequired() {
        return true;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
