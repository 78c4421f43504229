// Stand-in for Google Play services maps' com.google.android.gms.maps.model.BitmapDescriptorFactory
// (play-services-maps needs Google Play services, absent here): makes marker images.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
