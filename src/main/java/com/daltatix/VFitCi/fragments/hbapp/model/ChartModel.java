/*
 * Holds one chart point's metric name, value, color, date and description as Strings, filled by
 * setters and returned by getters without conversion.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

/**
 * One point of a health summary chart, as the server sends it and ChartDatabase stores it.
 */
public class ChartModel {

    private String color;
    private String date_created;
    private String description;
    private String metrics_name;
    /**
     * The value is text, so a reader that plots it must parse it; for example, "72.5" parses with
     * Double.parseDouble, while null or an empty string throws.
     */
    private String value;

    public String getColor() {
        return color;
    }

    public String getDate_created() {
        return date_created;
    }

    public String getDescription() {
        return description;
    }

    public String getMetrics_name() {
        return metrics_name;
    }

    public String getValue() {
        return value;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMetrics_name(String metrics_name) {
        this.metrics_name = metrics_name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
