/*
 * Groups a category's id, name, description and icon with its list of metric models.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

import java.util.ArrayList;

/**
 * One health summary category and its metrics.
 */
public class HealthSummaryCategoryModel {

    private String description;
    private String icon;
    private String id;
    /**
     * Null until setMetricList is called, so readers of getMetricList must handle null. The getter
     * returns the stored list itself, not a copy.
     */
    private ArrayList<HealthSummaryCatMerticsModel> metricList;
    private String name;

    public String getIcon() {
        return icon;
    }

    public ArrayList<HealthSummaryCatMerticsModel> getMetricList() {
        return metricList;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through this model.
     */
    public void setMetricList(ArrayList<HealthSummaryCatMerticsModel> metricList) {
        this.metricList = metricList;
    }

    public void setName(String name) {
        this.name = name;
    }
}
