// Stand-in for Google Play services maps' com.google.android.gms.maps.model.BitmapDescriptor
// (play-services-maps needs Google Play services, absent here): the image of a marker, kept as a
// drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
