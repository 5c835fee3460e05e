/*
 * Holds one delivery address, built by copying another address or by parsing a comma-separated
 * autocomplete string, together with a server id, a validation flag and a delete flag. The
 * overridden setters clear the validation flag only when a value really changes, so isValid stays
 * true until the next real edit. getJSON adds id and is_google_place to the parent's JSON. The
 * inner deserializer turns a JSON array into a list of addresses and keeps only the entries
 * flagged as Google places.
 */
package com.garrero.booiespizza.model;

import com.garrero.booiespizza.controller.GarreRoApplication;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CNUserAddress extends  CNBaseAddressMutable implements CNIdData {
    public static final String TRANSPORT_TYPE = "delivery";

    @SerializedName("select")
    private int cnID = CNUser.NEW_DATA;

    private boolean hasBeenValidated = false;
    private boolean deleteItem = false;

    public CNUserAddress() {
    }

    public CNUserAddress( CNBaseAddressMutable address){
        addressLine1 = address.addressLine1;
        addressLine2 = address.addressLine2;
        city = address.city;
        zip = address.zip;
        state = address.state;
        is_google_place = address.is_google_place;
    }

    /**
     * Parses from the right: country, then "state zip", then city, and whatever is left becomes
     * addressLine1. Example: "1 Main St, Toronto, ON M5V 2T6, Canada" gives country "CAN", state
     * "ON", zip "M5V 2T6", city "Toronto" and addressLine1 "1 Main St". With no ", " at all, every
     * field stays "".
     */
    public CNUserAddress(final String autocompleteAddress) {
        String addressResult = autocompleteAddress;
        this.addressLine1 = "";
        this.addressLine2 = "";
        this.city = "";
        this.zip = "";
        this.state = "";
        this.is_google_place = true;
        int indexOfFirstComa = addressResult.lastIndexOf(", ");
        // The "> 0" test skips a separator at the very start, and the "+ 2" test skips a trailing
        // ", ", so an empty piece is never taken.
        if (indexOfFirstComa + 2 < addressResult.length() && indexOfFirstComa > 0) {
            this.country = addressResult.substring(indexOfFirstComa + 2);
            if (this.country.equals("Canada") || this.country.equals("CA") ) {
                this.country = "CAN";
            }
            addressResult = addressResult.substring(0, indexOfFirstComa);
        }
        int indexOfSecondComa = addressResult.lastIndexOf(", ");
        if (indexOfSecondComa + 2 < addressResult.length() && indexOfSecondComa > 0) {
            String zipAndState = addressResult.substring(indexOfSecondComa + 2);
            int indexOfSpaceAfterState = zipAndState.indexOf(" ");
            // The zip needs text after the first space. A lone "ON" with no space leaves both zip
            // and state empty.
            if (indexOfSpaceAfterState + 1 < zipAndState.length() && indexOfSpaceAfterState > 0) {
                this.zip = zipAndState.substring(indexOfSpaceAfterState + 1);
            }
            if (indexOfSpaceAfterState < zipAndState.length() && indexOfSpaceAfterState > 0) {
                this.state = zipAndState.substring(0, indexOfSpaceAfterState);
            }
            addressResult = addressResult.substring(0, indexOfSecondComa);
        }
        int indexOfThirdComa = addressResult.lastIndexOf(", ");
        if (indexOfThirdComa + 2 < addressResult.length() && indexOfThirdComa > 0) {
            this.city = addressResult.substring(indexOfThirdComa + 2);
            addressResult = addressResult.substring(0, indexOfThirdComa);
            // addressLine1 is set only when a third separator is found, so a string with two or
            // fewer ", " leaves addressLine1 as "".
            this.addressLine1 = addressResult;
        }
    }

    /**
     * True when any of the five fields is null, or when all five are empty strings. Country is not
     * checked.
     */
    public boolean isEmpty() {

        return (  city == null ||
                  state == null ||
                  zip == null ||
                  addressLine1 == null ||
                  addressLine2 == null ||
                 (  city.isEmpty()     &&
                    state.isEmpty()    &&
                    zip.isEmpty()      &&
                    addressLine1.isEmpty() &&
                    addressLine2.isEmpty()));

    }

    /**
     * addressLine2 may be empty, but country must be filled. Expects none of these fields to be
     * null.
     */
    public boolean isComplete() {

        return ((addressLine1.length() > 0) &&
                (city.length() > 0)         &&
                (state.length() > 0)        &&
                (zip.length() > 0)          &&
                (country.length() > 0)     );
    }

    /**
     * The change test calls equals on the new value, so the argument must not be null. Setting the
     * same value keeps the current validation state.
     */
    @Override
    public void setCity ( String city ) {
        if( !city.equals(this.city) ){
            this.hasBeenValidated = false;
            super.setCity( city );
        }
    }

    @Override
    public void setState ( String state ) {
        if( ! state.equals(this.state) ){
            this.hasBeenValidated = false;
            super.setState( state );
        }
    }

    @Override
    public void setZip ( String zip ) {
        if( ! zip.equals(this.zip) ){
            this.hasBeenValidated = false;
            super.setZip( zip );
        }
    }

    @Override
    public void setAddressLine1 ( String addressLine1 ) {
        if( ! addressLine1.equals(this.addressLine1) ){
            this.hasBeenValidated = false;
            super.setAddressLine1( addressLine1 );
        }
    }

    @Override
    public void setAddressLine2 ( String addressLine2 ) {
        if( ! addressLine2.equals(this.addressLine2) ){
            this.hasBeenValidated = false;
            super.setAddressLine2( addressLine2 );
        }
    }

    /**
     * Compares only addressLine1, city and state, after trimming and lowercasing. Zip,
     * addressLine2, country and id are ignored, so "1 Main St " and "1 main st" in the same city
     * and state are equal.
     */
    @Override
    public boolean equals(Object o) {
        if( o instanceof CNUserAddress ){
            CNUserAddress other = (CNUserAddress)o;
            if( clean(other.addressLine1).equals( clean(this.addressLine1)) &&
                    clean(other.city).equals( clean(this.city)) &&
                    clean(other.state).equals( clean(this.state)) ){

                return true;

            }
        }
        return false;
    }

    /**
     * Maps null to "", so a missing field matches an empty one.
     */
    private String clean( String string ){
        return (string == null   ? "" :
                string.trim()
                .toLowerCase( GarreRoApplication.getLocale() ) );
    }

    @Override
    public int getCnID() {
        return cnID;
    }

    @Override
    public String getTransportType() {
        return TRANSPORT_TYPE;
    }

    @Override
    public void setIsDelete(boolean isDelete) {
        deleteItem = isDelete;
    }

    @Override
    public boolean getIsDelete() {
        return deleteItem;
    }

    @Override
    public void setCnID(int cnID) {
        this.cnID = cnID;
    }

    public boolean isValid() {
        return hasBeenValidated;
    }

    public void setHasBeenValidated( boolean hasBeenValidated ){
        this.hasBeenValidated = hasBeenValidated;
    }

    /**
     * The id is sent as a string for stored addresses. For a new address, null is put under "id"
     * instead.
     */
    @Override
    public Object getJSON() throws JSONException {
       JSONObject retval = (JSONObject)super.getJSON();

        if( cnID != CNUser.NEW_DATA ){
            retval.put("id", String.valueOf(cnID));
        }else{
            retval.put("id", null);
        }
        retval.put("is_google_place", getIsGooglePlaces());
        return retval;
    }
    /**
     * Each array element is turned into a CNUserAddress by Gson. The server "id" is copied in by
     * hand, because cnID is mapped to "select". The position is rebuilt from the latitude and
     * longitude, and entries whose is_google_place is false are dropped. The class is non-static,
     * so it needs an enclosing CNUserAddress instance.
     */
    public class AddressDeserializer implements JsonDeserializer<ArrayList<CNUserAddress>>
    {

        @Override
        public ArrayList<CNUserAddress> deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
        {
            final ArrayList<CNUserAddress> retval = new ArrayList<CNUserAddress>();

            final JsonArray jArray = json.getAsJsonArray();

            for ( int i = 0; i < jArray.size(); i++ )
            {
                final JsonObject jObject = jArray.get(i).getAsJsonObject();

                final CNUserAddress address = context.deserialize( jObject, CNUserAddress.class );
                address.cnID = jObject.get("id").getAsInt();
                address.setLatLng(new LatLng(address.latitude, address.longitude));
                if (address.is_google_place)
                retval.add( address );
            }

            return retval;
        }
    }

    }
