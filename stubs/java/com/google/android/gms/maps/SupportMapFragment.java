// Stand-in for Google Play services maps' com.google.android.gms.maps.SupportMapFragment
// (play-services-maps needs Google Play services, absent here): a support Fragment whose view is a
// plain scrolling list that its GoogleMap fills. getMapAsync hands the map over on the main thread
// once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        map = new GoogleMap(list);
        deliver();
        return scroll;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Works from any thread here, while Google's getMapAsync must be called on the main thread
        // and throws otherwise.
        waiting.add(callback);
        deliver();
    }

    private void deliver() {
        if (map == null || waiting.isEmpty())
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (!waiting.isEmpty())
                    waiting.remove(0).onMapReady(map);
            }
        });
    }
}
