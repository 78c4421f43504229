// Stand-in for Google Play services maps' com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback
// (play-services-maps needs Google Play services, absent here).
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {

    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
