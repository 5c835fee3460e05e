package com.garrero.booiespizza.model;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An address the user can edit and save: a delivery address or a card's billing address.
 */
public abstract class CNBaseAddressMutable extends CNBaseAddress implements CNIdData {

    /**
     * Starts as an empty string so getJSON always writes a country key; org.json drops a key that
     * is put with null.
     */
    protected String country = "";

    protected boolean is_google_place;

    // Not saved with Gson: subclasses rebuild it from latitude and longitude
    private transient LatLng latLng;

    public CNBaseAddressMutable() {
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public boolean getIsGooglePlaces() {
        return is_google_place;
    }

    /**
     * @return the address as the Garrero API reads it, a JSONObject
     */
    public Object getJSON() throws JSONException {
        // Coordinates come from latitude and longitude, not latLng, so setLatLng alone doesn't
        // change what is sent.
        JSONObject address = new JSONObject();
        // A null field such as addressLine2 is left out of the object, because JSONObject.put with
        // null removes the key.
        address.put("street_address1", addressLine1);
        address.put("street_address2", addressLine2);
        address.put("city", city);
        address.put("state", state);
        address.put("zip", zip);
        address.put("country", country);
        // JSONObject.put throws JSONException for a NaN or infinite coordinate.
        address.put("latitude", latitude);
        address.put("longitude", longitude);
        return address;
    }
}
