/*
 * Holds one tracked value for a selected date as three strings. It is built either empty or
 * through the three-argument constructor.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

public class TrackingDateWiseModel {

    String track_selected_date, track_id, track_current;

    public TrackingDateWiseModel() {
    }

    /**
     * Parameters arrive as the selected date, then the id, then the current value. The accessors
     * use capitalised names, such as getTrack_SelecteDate for track_selected_date.
     */
    public TrackingDateWiseModel(String track_selected_date, String track_id, String track_current) {
        this.track_selected_date = track_selected_date;
        this.track_id = track_id;
        this.track_current = track_current;
    }

    public String getTrack_Current() {
        return track_current;
    }

    public String getTrack_Id() {
        return track_id;
    }

    public String getTrack_SelecteDate() {
        return track_selected_date;
    }

    public void setTrack_Current(String track_current) {
        this.track_current = track_current;
    }

    public void setTrack_Id(String track_id) {
        this.track_id = track_id;
    }

    public void setTrack_SelecteDate(String track_selected_date) {
        this.track_selected_date = track_selected_date;
    }
}
