// Stand-in for Google Play services maps' com.google.android.gms.maps.StreetViewPanorama
// (play-services-maps needs Google Play services, absent here): keeps the panorama's position and
// shows it as text in its fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanorama {

    private final TextView view;
    private LatLng position;

    StreetViewPanorama(TextView view) {
        this.view = view;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        view.setText(position.toString());
    }

    /**
     * The plain view cannot be walked by the user, so there is nothing to switch.
     */
    public void setUserNavigationEnabled(boolean enabled) {
    }
}
