// Stand-in for Google Play services maps' com.google.android.gms.maps.CameraUpdate
// (play-services-maps needs Google Play services, absent here): a camera move, a new target and,
// unless it is NaN, a new zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
