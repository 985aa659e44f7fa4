// Stand-in for play-services-maps (the real map needs Google Play services on the device): a marker's icon, by its drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
