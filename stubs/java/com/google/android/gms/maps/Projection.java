// Stand-in for Google Maps' Projection: converts between points on the map view and LatLngs, with the Web
// Mercator projection of 256-pixel tiles at the camera's zoom, the camera target at the view's centre.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Ignores tilt and bearing, which this CameraPosition lacks; Google Maps' Projection uses them.
 */
public final class Projection {
    private final CameraPosition camera;
    final int width;
    final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = worldSize(camera.zoom);
        return new Point((int) Math.round(width / 2.0 + (x(location) - x(camera.target)) * scale),
                (int) Math.round(height / 2.0 + (y(location) - y(camera.target)) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = worldSize(camera.zoom);
        double worldX = x(camera.target) + (point.x - width / 2.0) / scale;
        double worldY = y(camera.target) + (point.y - height / 2.0) / scale;
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp((0.5 - worldY) * 2 * Math.PI)) - Math.PI / 2),
                worldX * 360 - 180);
    }

    /** The width of the whole world in pixels at a zoom. */
    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /** A longitude as a fraction of the world's width, from the west. */
    static double x(LatLng location) {
        return (location.longitude + 180) / 360;
    }

    /** A latitude as a fraction of the world's height, from the north. */
    static double y(LatLng location) {
        double sin = Math.sin(Math.toRadians(location.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
