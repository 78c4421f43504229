/*
 * Holds one stress tracker entry as five strings set through setters after default construction.
 * The getters return them unchanged, or null if unset.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

public class StressTrackerModel {

    /**
     * time is kept as text with no format imposed, so ordering entries by it needs parsing
     * elsewhere.
     */
    String event, symptoms, cause, coping, time;

    public String getCause() {
        return cause;
    }

    public String getCoping() {
        return coping;
    }

    public String getEvent() {
        return event;
    }

    public String getSymptoms() {
        return symptoms;
    }

    public String getTime() {
        return time;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setCoping(String coping) {
        this.coping = coping;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setSymptoms(String symptoms) {
        this.symptoms = symptoms;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
