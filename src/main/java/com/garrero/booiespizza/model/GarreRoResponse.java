package com.garrero.booiespizza.model;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a legacy (API 1) answer, inside {@link MasterResponse}.
 */
public class GarreRoResponse {

    /**
     * Filled by Gson from the "response" key.
     */
    @SerializedName("response")
    private ResponseObject response;
}
