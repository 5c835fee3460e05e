// Stand-in for Google Maps' BitmapDescriptor: the image of a marker, which the map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
