// Stand-in for play-services-maps (the real map needs Google Play services on the device): camera updates for GoogleMap.moveCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** The camera centred on that point at that zoom level. */
    public static CameraPosition newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraPosition(latLng, zoom);
    }
}
