package com.garrero.booiespizza.model;

import com.google.gson.annotations.SerializedName;

/**
 * The address fields that restaurants, past orders and the user's own addresses share.
 * Subclasses declare their own "id" (and the restaurant its own "country").
 */
public class CNBaseAddress {

    /**
     * These two map to the API's street_address keys; the other fields use their own names as JSON
     * keys.
     */
    @SerializedName("street_address1")
    protected String addressLine1;

    @SerializedName("street_address2")
    protected String addressLine2;

    protected String city;
    protected String state;
    protected String zip;
    protected String name;
    /**
     * These keep the API's snake_case key names because Gson reads them by field name.
     */
    protected String address_string;
    protected String formatted_address;
    /**
     * Coordinates are 0 when the JSON lacks them.
     */
    protected double latitude;
    protected double longitude;

    public CNBaseAddress() {
    }

    public String getStreetAddress1() {
        return addressLine1;
    }

    public String getStreetAddress2() {
        return addressLine2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
