/*
 * Holds one phone number with a server id and a delete flag, written to JSON through getJSON and
 * read from a server array through the inner deserializer. Equality and hashing both use the
 * number string, so two entries with the same number match.
 */
package com.garrero.booiespizza.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CNUserPhone implements CNIdData {

    public static final String PHONE_NUMBER = "number";
    public static final String TRANSPORT_TYPE = "phone";

    @SerializedName("select")
    private int cnID = CNUser.NEW_DATA;
    @SerializedName(PHONE_NUMBER)
    private String phoneNumber = "";
    private boolean deleteItem = false;
    public CNUserPhone() {

    }

    /**
     * A non-numeric id prints a stack trace and leaves cnID at CNUser.NEW_DATA, but the number is
     * still stored.
     */
    public CNUserPhone(String cnID, String phone){
        try{
            this.cnID = Integer.parseInt( cnID );
        }catch ( NumberFormatException e ){
            e.printStackTrace();
        }
        this.phoneNumber = phone;
    }

    @Override
    public int getCnID() {
        return cnID;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getTransportType() {
        return TRANSPORT_TYPE;
    }

    @Override
    public void setIsDelete( boolean isDelete ) {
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

    /**
     * A stored phone sends its id as a string and a new one sends JSON null, next to the number
     * under "number".
     */
    public Object getJSON() throws JSONException {
        JSONObject json = new JSONObject();

        if( cnID != CNUser.NEW_DATA ){
            json.put("id", String.valueOf(cnID));
        }else{
            json.put("id", JSONObject.NULL);
        }

        json.put(PHONE_NUMBER, phoneNumber);
        return json;
    }

    /**
     * Expects each element to be a two-item array: the id first, then an object with the phone
     * fields, as in [[12, {"number": "…"}]]. The id at position 0 overwrites anything Gson read
     * into cnID.
     */
    public class PhoneNumberDeserialzer implements JsonDeserializer<ArrayList<CNUserPhone>>
    {

        @Override
        public ArrayList<CNUserPhone> deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
        {
            final ArrayList<CNUserPhone> retval = new ArrayList<CNUserPhone>();

            final JsonArray jArray = json.getAsJsonArray();

            for ( int i = 0; i < jArray.size(); i++ )
            {
                final JsonArray entry = jArray.get(i).getAsJsonArray();

                final CNUserPhone phone = context.deserialize( entry.get(1).getAsJsonObject(), CNUserPhone.class );
                phone.cnID  = entry.get(0).getAsInt();
                retval.add( phone );
            }

            return retval;
        }
    }

    /**
     * Equality is an exact match on the number string. When the other number is null, identity is
     * used, and hashCode follows the same split.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof  CNUserPhone && ((CNUserPhone) o).phoneNumber != null){
            return ((CNUserPhone) o).phoneNumber.equals( phoneNumber );
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return phoneNumber != null ? phoneNumber.hashCode() : super.hashCode();
    }
}
