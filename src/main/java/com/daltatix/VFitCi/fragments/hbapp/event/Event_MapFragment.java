/*
 * Shows the events loaded into Event_Home_Screen.arrayOfEvents as pins on a map, with a banner for
 * the tapped event. getIds requests the map and wires the back and close buttons. onMapReady
 * places one marker per event and centres on the first. It also installs an info-window adapter
 * that fills both the popup and the banner by finding the event whose id is stored in the marker's
 * snippet. Tapping a marker only reveals the banner; the map's default handling then opens the
 * info window, which fills it.
 */
package com.daltatix.VFitCi.fragments.hbapp.event;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Utils;

public class Event_MapFragment extends Fragment implements OnMapReadyCallback{

    SupportMapFragment mapFragment;
    GoogleMap googleMap;
    View rootView;
    ImageView ivBack;
    ConstraintLayout layoutBannerInfo;
    AppCompatImageView ivClose, eventImage;
    AppCompatTextView eventName,eventDate,eventDesc;

    public void getIds()
    {
        try {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            // getMapAsync is requested twice in this method, so onMapReady can run twice; it
            // clears the map first so markers are not doubled.
            mapFragment.getMapAsync(this);

            layoutBannerInfo = (ConstraintLayout) rootView.findViewById(R.id.parent_map_banner);
            ivClose = (AppCompatImageView) rootView.findViewById(R.id.iv_event_banner_close);
            ivBack = (ImageView) rootView.findViewById(R.id.iv_back_event_map);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pops this fragment off the activity's back stack, returning to the event
                    // list.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The banner stays hidden until the next marker tap shows it again.
                    layoutBannerInfo.setVisibility(View.GONE);
                }
            });

            eventImage = (AppCompatImageView) rootView.findViewById(R.id.iv_event_img);
            eventName = (AppCompatTextView) rootView.findViewById(R.id.tv_event_name);
            eventDesc = (AppCompatTextView) rootView.findViewById(R.id.tv_event_desc);
            eventDate = (AppCompatTextView) rootView.findViewById(R.id.tv_event_date);


            mapFragment.getMapAsync(Event_MapFragment.this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // rootView must be inflated before getIds, which finds every view through it.
        rootView = inflater.inflate(R.layout.event_fragment_map,container,false);

        getIds();
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        try {
            this.googleMap = googleMap;
            this.googleMap.clear();

            // Coordinates are stored as strings and parsed here. A non-numeric value throws and
            // lands in the empty catch at the end, so the remaining markers, the camera move and
            // both listeners are skipped.
            for(int i=0; i<Event_Home_Screen.arrayOfEvents.size(); i++) {
                LatLng latLng = new LatLng(Double.parseDouble(Event_Home_Screen.arrayOfEvents.get(i).getLatitude()), Double.parseDouble(Event_Home_Screen.arrayOfEvents.get(i).getLongitude()));

                this.googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(Event_Home_Screen.arrayOfEvents.get(i).getName())
                        .snippet(Event_Home_Screen.arrayOfEvents.get(i).getId())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
            }

            if(Event_Home_Screen.arrayOfEvents.size() > 0) {
                LatLng latLng = new LatLng(Double.parseDouble(Event_Home_Screen.arrayOfEvents.get(0).getLatitude()), Double.parseDouble(Event_Home_Screen.arrayOfEvents.get(0).getLongitude()));

                // Jumps to the first event and then animates to zoom level 10 around it.
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

                this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
            }
            this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {

                    // Returning a view from getInfoWindow replaces the whole default window, so
                    // getInfoContents is not used.
                    View v = getLayoutInflater().inflate(R.layout.raw_marker_snippet, null);

                    AppCompatTextView name = (AppCompatTextView) v.findViewById(R.id.event_name);
                    AppCompatTextView desc = (AppCompatTextView) v.findViewById(R.id.event_desc);

                    name.setText(marker.getTitle());
                    eventName.setText(marker.getTitle());

                    // The marker snippet holds the event id
                    for(int i=0; i<Event_Home_Screen.arrayOfEvents.size(); i++) {
                        // Events are matched by id. If several share an id, each match overwrites
                        // the banner, so the last one wins.
                        if(Event_Home_Screen.arrayOfEvents.get(i).getId().equals(marker.getSnippet())) {
                            desc.setText(Event_Home_Screen.arrayOfEvents.get(i).getDescription());
                            eventDesc.setText(Event_Home_Screen.arrayOfEvents.get(i).getDescription());
                            eventDate.setText(Event_Home_Screen.arrayOfEvents.get(i).getDate());
                            // The banner image loads asynchronously and may appear after the
                            // window is shown.
                            Picasso.with(getActivity())
                                    .load(Event_Home_Screen.arrayOfEvents.get(i).getImage())
                                    .into(eventImage);
                        }
                    }

                    return v;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });

            this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {

                    layoutBannerInfo.setVisibility(View.VISIBLE);

                    // Returning false keeps the default marker behaviour: the camera moves to the
                    // marker and the info window opens, which runs getInfoWindow and fills the
                    // banner.
                    return false;
                }
            });
        } catch (Exception e){}

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this class's simple name through Utils.firebaseAnalysis on every resume.
        Utils.firebaseAnalysis(getActivity(),this.getClass().getSimpleName());
    }
}
