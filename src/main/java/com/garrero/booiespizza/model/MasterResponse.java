/*
 * Top-level wrapper for Gson: its single field is read from the "GarreRoResponse" key and reached
 * through the getter.
 */
package com.garrero.booiespizza.model;

import com.google.gson.annotations.SerializedName;

public class MasterResponse {

    @SerializedName("GarreRoResponse")
    private GarreRoResponse garreRoResponse;

    public GarreRoResponse getGarreRoResponse ( ) {
        return garreRoResponse;
    }

    public void setGarreRoResponse ( GarreRoResponse garreRoResponse ) {
        this.garreRoResponse = garreRoResponse;
    }


}
