// Stand-in for Google Play services maps' com.google.android.gms.maps.StreetViewPanoramaFragment
// (play-services-maps needs Google Play services, absent here): a platform android.app.Fragment
// whose view is a plain text line that its StreetViewPanorama fills. getStreetViewPanoramaAsync
// hands the panorama over on the main thread once the view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StreetViewPanoramaFragment extends Fragment {

    private StreetViewPanorama panorama;
    private final List<OnStreetViewPanoramaReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        panorama = new StreetViewPanorama(view);
        deliver();
        return view;
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        waiting.add(callback);
        // Works from any thread here, while Google's version must be called on the main thread and
        // throws otherwise.
        deliver();
    }

    private void deliver() {
        if (panorama == null || waiting.isEmpty())
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (!waiting.isEmpty())
                    waiting.remove(0).onStreetViewPanoramaReady(panorama);
            }
        });
    }
}
