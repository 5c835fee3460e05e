/*
 * Holds one price range (description, name, id, upper and lower limit), which Gson fills from the
 * JSON keys in the @SerializedName annotations and which Android can pass between components as a
 * Parcelable. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them: description, name, id, upper limit, lower limit.
 */
package com.garrero.booiespizza.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CNRestaurantPriceRange implements Parcelable {

    @SerializedName("description")
    private String description;

    @SerializedName("name")
    private String name;

    @SerializedName("id")
    private int id;

    @SerializedName("upper_limit")
    private double upperLimit;

    @SerializedName("lower_limit")
    private double lowerLimit;

    /**
     * Starts both strings as empty text rather than null, so the getters return a usable string
     * until Gson overwrites them.
     */
    public CNRestaurantPriceRange() {
        description = "";
        name = "";
    }

    /**
     * Reads in the same order writeToParcel writes. Reordering or adding a field on only one side
     * shifts every later value.
     */
    public CNRestaurantPriceRange(Parcel source) {
        description = source.readString();
        name = source.readString();
        id = source.readInt();
        upperLimit = source.readDouble();
        lowerLimit = source.readDouble();
    }

    public String getDescription() {
        return description;
    }

    public double getUpperLimit() {
        return upperLimit;
    }

    public double getLowerLimit() {
        return lowerLimit;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and primitives, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(name);
        dest.writeInt(id);
        dest.writeDouble(upperLimit);
        dest.writeDouble(lowerLimit);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and typed arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<CNRestaurantPriceRange> CREATOR = new Parcelable.Creator<CNRestaurantPriceRange>() {
        @Override
        public CNRestaurantPriceRange createFromParcel(Parcel source) {
            return new CNRestaurantPriceRange(source);
        }
        @Override
        public CNRestaurantPriceRange[] newArray(int size) {
            return new CNRestaurantPriceRange[size];
        }
    };

}
