/*
 * Stores one dashboard tile's values as Strings; setters fill it and getters return each value as
 * set, with no arithmetic between the fields.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

/**
 * One dashboard tile: its type, icon, units and the initial, target, current and percentage values.
 */
public class DashBoardModel {

    private String current;
    private String icon;
    private String initial;
    /**
     * percentage is stored as given, not computed from initial, current and target; a tile with
     * target "100" and current "45" shows whatever percentage string was set with them.
     */
    private String percentage;
    private String schedule_percentage;
    private String target;
    private String type;
    /**
     * Units are kept apart from the numbers, so a value such as "45" and units such as "kg" must
     * be joined by the reader.
     */
    private String units;

    public String getCurrent() {
        return current;
    }

    public String getIcon() {
        return icon;
    }

    public String getInitial() {
        return initial;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getTarget() {
        return target;
    }

    public String getType() {
        return type;
    }

    public String getUnits() {
        return units;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setSchedule_percentage(String schedule_percentage) {
        this.schedule_percentage = schedule_percentage;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnits(String units) {
        this.units = units;
    }
}
