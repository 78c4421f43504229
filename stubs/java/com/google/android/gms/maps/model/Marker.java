// Stand-in for Google Play services maps' com.google.android.gms.maps.model.Marker
// (play-services-maps needs Google Play services, absent here): a marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Drawable resource id of the marker's image, 0 for none.
     */
    public int getIconResource() {
        return icon == null ? 0 : icon.resourceId;
    }
}
