// Stand-in for play-services-maps' GoogleMap (the real map needs Google Play services on the device): keeps its markers, camera and listeners, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        /** True when the listener handled the tap, so the map does not centre on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMarkerClickListener markerClick;
    private OnMapClickListener mapClick;
    private OnCameraMoveStartedListener moveStarted;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    /** Moves the camera (an update from CameraUpdateFactory) as the app asks. */
    public void moveCamera(CameraPosition update) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClick = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClick = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStarted = listener;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** A tap on a marker of the map: its listener has it first, else the camera centres on it. */
    public void tap(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        if (markerClick == null || !markerClick.onMarkerClick(marker)) {
            move(new CameraPosition(marker.getPosition(), camera.zoom), OnCameraMoveStartedListener.REASON_API_ANIMATION);
        }
    }

    /** A tap on the map away from the markers. */
    public void tap(LatLng point) {
        if (mapClick != null) {
            mapClick.onMapClick(point);
        }
    }

    private void move(CameraPosition to, int reason) {
        if (moveStarted != null) {
            moveStarted.onCameraMoveStarted(reason);
        }
        camera = to;
    }
}
