/*
 * Shows a Street View panorama that steps through the points in the static
 * TravelBlog_Fragment.singlelatlongArray, which is filled before this activity starts. onCreate
 * inflates the layout and calls initViews, which asks for the panorama asynchronously;
 * onStreetViewPanoramaReady then keeps it and shows the point at the current index. Next and
 * Previous move that index and the panorama together, and they toggle button visibility so
 * Previous is hidden on the first point and Next on the last. Back closes the screen.
 */
package com.daltatix.VFitCi.fragments.hbapp.hydrawalk.travelblog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Utils;

public class StreetView_Screen extends FragmentActivity implements View.OnClickListener, OnStreetViewPanoramaReadyCallback {
    StreetViewPanoramaFragment panoramaFragment;
    StreetViewPanorama panorama;
    TextView tvNext, tvBack, tvPrevious;
    /**
     * Index into singlelatlongArray of the point on screen; starts at 0, the first point.
     */
    int position = 0;

    void initViews() {
        tvPrevious = findViewById(R.id.tv_previous);
        tvBack = findViewById(R.id.tv_back);
        tvNext = findViewById(R.id.tv_next);

        panoramaFragment = (StreetViewPanoramaFragment)
                getFragmentManager().findFragmentById(R.id.streetviewpanorama);
        // The panorama arrives later in onStreetViewPanoramaReady, so the panorama field stays
        // null until then.
        panoramaFragment.getStreetViewPanoramaAsync(this);

        tvPrevious.setVisibility(View.GONE);

        // Next appears only when there is somewhere to go, e.g. a list of one point hides it at
        // once.
        if (TravelBlog_Fragment.singlelatlongArray.size() > 1)
            tvNext.setVisibility(View.VISIBLE);
        else
            tvNext.setVisibility(View.GONE);

        tvPrevious.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_next:
                tvPrevious.setVisibility(View.VISIBLE);
                if (TravelBlog_Fragment.singlelatlongArray.size() != position) {
                    try {
                        // The pre-increment moves position before both get calls, so latitude and
                        // longitude come from the same new index; if get throws because the index
                        // ran past the end, the catch rolls position back.
                        panorama.setPosition(new LatLng(TravelBlog_Fragment.singlelatlongArray.get(++position).latitude, TravelBlog_Fragment.singlelatlongArray.get(position).longitude));
                    } catch (Exception e) {
                        position--;
                    }
                }
                // With 3 points, pressing Next from index 1 gives position 2, and 3 - 1 == 2 hides
                // Next.
                if ((TravelBlog_Fragment.singlelatlongArray.size() - 1) == position) {
                    tvNext.setVisibility(View.GONE);
                } else {
                    tvNext.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_previous:
                tvNext.setVisibility(View.VISIBLE);
                if (position > 0) {
                    // The position > 0 guard keeps the pre-decrement from going below 0.
                    panorama.setPosition(new LatLng(TravelBlog_Fragment.singlelatlongArray.get(--position).latitude, TravelBlog_Fragment.singlelatlongArray.get(position).longitude));
                }
                // Back at index 0 there is no earlier point, so Previous hides.
                if (position == 0) {
                    tvPrevious.setVisibility(View.GONE);
                } else {
                    tvPrevious.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hydrawalk_streetview_screen);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(this, this.getClass().getSimpleName());
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
        panorama = streetViewPanorama;
        // With user navigation off, only Next and Previous change the panorama, which keeps it in
        // step with position.
        streetViewPanorama.setUserNavigationEnabled(false);
        // On the first ready call position is 0, so the first point shows; the list needs at least
        // one point, which the fragment checks before starting this screen.
        streetViewPanorama.setPosition(new LatLng(TravelBlog_Fragment.singlelatlongArray.get(position).latitude, TravelBlog_Fragment.singlelatlongArray.get(position).longitude));
    }
}
