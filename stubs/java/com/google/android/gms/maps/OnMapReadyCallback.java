// Stand-in for Google Play services maps' com.google.android.gms.maps.OnMapReadyCallback
// (play-services-maps needs Google Play services, absent here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
