/*
 * Holds one travel blog stop: a title, a description, an image reference, a minimum step value
 * kept as text, and the route as a list of map coordinates (Google Maps LatLng). Setters store
 * what they receive and getters return it unchanged.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * One stop of the HydraWalk travel blog, with the points of its route.
 */
public class Hydrawalk_TravelBlog_Model {

    private String description;
    private String image;
    private ArrayList<LatLng> latLngArrayList;
    private String min_step;
    private String title;

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<LatLng> getLatLngArrayList() {
        return latLngArrayList;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The list is kept by reference, so points added later to the passed list also change this
     * stop's route.
     */
    public void setLatLngArrayList(ArrayList<LatLng> latLngArrayList) {
        this.latLngArrayList = latLngArrayList;
    }

    public void setMin_step(String min_step) {
        this.min_step = min_step;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
