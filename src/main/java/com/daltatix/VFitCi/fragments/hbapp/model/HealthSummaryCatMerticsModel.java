/*
 * Holds one metric's id, name, icon and image name as Strings, set and read through plain
 * accessors with no checks.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

/**
 * One metric of a health summary category.
 */
public class HealthSummaryCatMerticsModel {

    private String icon;
    /**
     * id is text, so items are matched with equals rather than numerically, and "07" and "7" count
     * as different.
     */
    private String id;
    private String image_name;
    private String name;

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getName() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
