/*
 * Restaurant address extending CNBaseAddress, filled either by Gson or from an org.json object,
 * that adds display helpers joining the street lines and the city line.
 */
package com.garrero.booiespizza.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class CNRestaurantAddress extends CNBaseAddress {

    @SerializedName("id")
    private int id;

    @SerializedName("country")
    private String country;

    @SerializedName("country_alpha2")
    private String countryAlpha2;

    public CNRestaurantAddress () {

    }

    /**
     * Reads every key with getString, getInt or getDouble, so any missing key throws JSONException
     * and stops construction; street_address1 and street_address2 go to the base address lines.
     */
    public CNRestaurantAddress(JSONObject address) throws JSONException {
        this.id = address.getInt("id");
        this.city = address.getString("city");
        this.name = address.getString("name");
        this.zip = address.getString("zip");
        this.address_string = address.getString("address_string");
        this.country = address.getString("country");
        this.countryAlpha2 = address.getString("country_alpha2");
        this.addressLine1 = address.getString("street_address1");
        this.addressLine2 = address.getString("street_address2");
        this.formatted_address = address.getString("formatted_address");
        this.longitude = address.getDouble("longitude");
        this.latitude = address.getDouble("latitude");
        this.state = address.getString("state");
    }

    public int getId() {
        return this.id;
    }

    public String getCountry () {
        return this.country;
    }

    public String getCountryAlpha2 () {
        return this.countryAlpha2;
    }

    public CharSequence getStreetAddress() {
        return getStreetAddress1()
                + ((getStreetAddress2() == null || getStreetAddress2().length() == 0) ? "" : ", " + getStreetAddress2());
    }

    /**
     * Joins city, state and zip with single spaces and no comma.
     */
    public CharSequence getCityStateZip() {
        return getCity() + " " + getState() + " " + getZip();
    }
}
