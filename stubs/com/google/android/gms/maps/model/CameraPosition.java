// Stand-in for play-services-maps (the real map needs Google Play services on the device): where a GoogleMap's camera looks.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
