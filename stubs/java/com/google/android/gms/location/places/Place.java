// Stand-in for Google Play services' Place: a place picked in autocomplete, known by its address.
package com.google.android.gms.location.places;

/**
 * A class holding only an address; in Play services, Place is an interface.
 */
public class Place {
    private final CharSequence address;

    public Place(CharSequence address) {
        this.address = address;
    }

    public CharSequence getAddress() {
        return address;
    }
}
