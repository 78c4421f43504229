/*
 * Holds one user message as ten strings filled through setters after default construction. The
 * getters return them unchanged, or null if unset.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

public class UserMessage {

    /**
     * created_at, date and time are separate strings, and nothing here derives date or time from
     * created_at. Code that sets one must set the others itself to keep them consistent.
     * date_visible, read through getDateVisible, is also free text with no format imposed.
     */
    String id, fromid, toid, message, read_status, created_at, name, date, time, date_visible;

    public String getCreated_at() {
        return created_at;
    }

    public String getDate() {
        return date;
    }

    public String getDateVisible() {
        return date_visible;
    }

    public String getFromid() {
        return fromid;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getRead_status() {
        return read_status;
    }

    public String getTime() {
        return time;
    }

    public String getToid() {
        return toid;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateVisible(String date_visible) {
        this.date_visible = date_visible;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRead_status(String read_status) {
        this.read_status = read_status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setToid(String toid) {
        this.toid = toid;
    }
}
