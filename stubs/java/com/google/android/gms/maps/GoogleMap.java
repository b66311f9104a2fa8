// Stand-in for Google Play services' GoogleMap, which needs Google Play services and its renderer
// on the device. It keeps what the app draws (markers, circles, polygons, camera, map type and the
// long-press listener) and shows it as text in the fragment's placeholder view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public final List<MarkerOptions> markers = new ArrayList<>();
    public final List<CircleOptions> circles = new ArrayList<>();
    public final List<PolygonOptions> polygons = new ArrayList<>();
    public LatLng cameraTarget;
    public float cameraZoom;
    public OnMapLongClickListener longClickListener;
    private int mapType = MAP_TYPE_NORMAL;
    private final TextView view;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    /**
     * Works from any thread here, while Play services throws when a map is used off the main
     * thread.
     */
    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        show();
    }

    public void clear() {
        markers.clear();
        circles.clear();
        polygons.clear();
        show();
    }

    /**
     * Returns void here, where Play services returns the added Marker; the circle and polygon
     * adders likewise return nothing.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
        show();
    }

    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
        show();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        show();
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    private void show() {
        view.setText(String.format("[지도 %s] %s z%.0f · 마커 %d · 원 %d · 다각형 %d",
                mapType == MAP_TYPE_SATELLITE ? "위성" : "일반", cameraTarget, cameraZoom,
                markers.size(), circles.size(), polygons.size()));
    }
}
