// Stand-in for Google Maps' GoogleMap (a renderer): it draws nothing, but keeps what was added (markers,
// circles, polygons) and the camera, so a test can read them back. Camera changes are reported on the
// main thread's next turn, as when the real map has drawn them.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private final List<CircleOptions> circles = new ArrayList<CircleOptions>();
    private final List<PolygonOptions> polygons = new ArrayList<PolygonOptions>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        polygons.clear();
    }

    /**
     * These return nothing, unlike Google Maps, which returns the Marker, Circle or Polygon added.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
    }

    /**
     * Not in Google Maps: this is the live list, which clear() empties.
     */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public List<CircleOptions> getCircles() {
        return circles;
    }

    public List<PolygonOptions> getPolygons() {
        return polygons;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, getProjection());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    /** Nothing is drawn, so the animation ends at once where it was going. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }
}
