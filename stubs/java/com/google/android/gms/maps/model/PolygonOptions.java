// Stand-in for Google Maps' PolygonOptions: a polygon, a plain value kept by GoogleMap; its colours are not drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
