/*
 * Holds one event's date, times, place, image and join status as Strings, filled by setters and
 * read by getters with no parsing or validation.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

/**
 * One event of the events list, with its place and the user's join status.
 */
public class EventList_Model {

    private String date;
    private String description;
    private String end_time;
    private String id;
    private String image;
    /**
     * join_status is returned exactly as set; this class neither checks the value nor maps it to a
     * boolean.
     */
    private String join_status;
    /**
     * Latitude and longitude are text, so a map reader must parse both, e.g.
     * Double.parseDouble("-33.86"); null or an empty string throws there rather than here.
     */
    private String latitude;
    private String location;
    private String longitude;
    private String name;
    private String start_time;

    /**
     * The date and times are plain strings with no enforced format, so comparing them as text
     * orders them correctly only if every value shares one fixed-width format.
     */
    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getJoin_status() {
        return join_status;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setJoin_status(String join_status) {
        this.join_status = join_status;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
