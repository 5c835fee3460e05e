// Stand-in for Google Maps' CameraUpdateFactory.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21;

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, Projection projection) {
                return new CameraPosition(latLng, camera.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, Projection projection) {
                return new CameraPosition(latLng, zoom);
            }
        };
    }

    /** Moves the view's centre by the given pixels. */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, Projection projection) {
                Point centre = new Point(Math.round(projection.width / 2f + xPixel), Math.round(projection.height / 2f + yPixel));
                return new CameraPosition(projection.fromScreenLocation(centre), camera.zoom);
            }
        };
    }

    /** Centres the bounds at the largest zoom that shows them inside the view less the padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, Projection projection) {
                double spanX = Projection.x(bounds.northeast) - Projection.x(bounds.southwest);
                double spanY = Projection.y(bounds.southwest) - Projection.y(bounds.northeast);
                // A view with no room left counts as one pixel, so zoom falls to 0 instead of
                // failing; Google Maps throws before layout.
                double zoomX = zoomToFit(projection.width - 2 * padding, spanX);
                double zoomY = zoomToFit(projection.height - 2 * padding, spanY);
                return new CameraPosition(bounds.getCenter(), (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY))));
            }
        };
    }

    private static double zoomToFit(int pixels, double worldFraction) {
        return Math.log(Math.max(1, pixels) / (256 * worldFraction)) / Math.log(2);
    }
}
