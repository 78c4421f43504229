// Stand-in for Google Play services maps' com.google.android.gms.maps.GoogleMap (play-services-maps
// needs Google Play services, absent here). It keeps the markers and the camera position and shows
// them in a plain view: a line with the camera position, then one tappable line per marker. A tap
// goes to the marker click listener; unless that returns true, the camera moves to the marker and
// its info window (from the InfoWindowAdapter, or its title and snippet) is shown below the list.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final LinearLayout view;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom = 2;
    private View infoWindow;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(LinearLayout view) {
        this.view = view;
        show();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        show();
        return marker;
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        markers.clear();
        infoWindow = null;
        show();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom))
            cameraZoom = update.zoom;
        show();
    }

    /**
     * Moves at once; there is nothing to animate.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    private void onMarkerTapped(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker))
            return;
        cameraTarget = marker.getPosition();
        infoWindow = makeInfoWindow(marker);
        show();
    }

    private void show() {
        view.removeAllViews();
        TextView camera = new TextView(view.getContext());
        camera.setText(cameraTarget == null ? "" : cameraTarget + " zoom " + cameraZoom);
        view.addView(camera);
        for (final Marker marker : markers) {
            TextView line = new TextView(view.getContext());
            line.setText(marker.getTitle());
            line.setCompoundDrawablesWithIntrinsicBounds(marker.getIconResource(), 0, 0, 0);
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMarkerTapped(marker);
                }
            });
            view.addView(line);
        }
        if (infoWindow != null)
            view.addView(infoWindow);
    }

    private View makeInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null)
                window = infoWindowAdapter.getInfoContents(marker);
        }
        // A marker without a title still gets this window, with "null" for each missing string,
        // while Google Maps shows no info window for a marker with no title.
        if (window == null) {
            TextView text = new TextView(view.getContext());
            text.setText(marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        return window;
    }

    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }
}
