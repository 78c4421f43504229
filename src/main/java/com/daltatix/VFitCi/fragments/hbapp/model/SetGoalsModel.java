/*
 * Holds one goal record as nine strings, populated through setters after default construction. The
 * getters read values back unchanged and return null for any field never set.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

public class SetGoalsModel {

    /**
     * goal, initial and current_value are text, so any progress figure built from them needs
     * parsing by the caller. start_date and end_date are unparsed too, so their format is whatever
     * the setter was given, and no ordering between them is enforced.
     */
    String metrics_id, user_id, goal_name, goal, start_date, end_date, current_value, image, initial;

    public String getCurrent_value() {
        return current_value;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getGoal() {
        return goal;
    }

    public String getGoal_name() {
        return goal_name;
    }

    public String getImage() {
        return image;
    }

    public String getInitial() {
        return initial;
    }

    public String getMetrics_id() {
        return metrics_id;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setCurrent_value(String current_value) {
        this.current_value = current_value;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public void setGoal_name(String goal_name) {
        this.goal_name = goal_name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setMetrics_id(String metrics_id) {
        this.metrics_id = metrics_id;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
