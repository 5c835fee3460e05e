// Stand-in for Google Maps' CameraUpdate: a move of the camera, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Abstract here and works out the camera itself; in Google Maps, CameraUpdate is final.
 */
public abstract class CameraUpdate {
    /** The camera after this move, from the camera before it (the projection's). */
    abstract CameraPosition apply(CameraPosition camera, Projection projection);
}
