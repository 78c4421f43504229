/*
 * Keeps eight independent strings for one menu entry, each read and written only through its own
 * getter and setter, with no checks and no values derived from one another.
 */
package com.daltatix.VFitCi.model;

public class MentalWellbeing_Model {

    /**
     * Each field starts empty, so any field left unset reads as "" rather than null; is_survey is
     * text, not a boolean, so callers test it by comparing strings, and hydrawalk_Id, menu_url and
     * link are likewise stored exactly as passed in.
     */
    private String image_name = "", menu_id = "", columnType = "", menu_url = "", is_survey = "", hydrawalk_Id = "", link = "", title = "";

    public String getColumnType() {
        return columnType;
    }

    public String getHydrawalk_Id() {
        return hydrawalk_Id;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getIs_survey() {
        return is_survey;
    }

    public String getLink() {
        return link;
    }

    public String getMenu_id() {
        return menu_id;
    }

    public String getMenu_url() {
        return menu_url;
    }

    public String getTitle() {
        return title;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public void setHydrawalk_Id(String hydrawalk_Id) {
        this.hydrawalk_Id = hydrawalk_Id;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public void setIs_survey(String is_survey) {
        this.is_survey = is_survey;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMenu_id(String menu_id) {
        this.menu_id = menu_id;
    }

    public void setMenu_url(String menu_url) {
        this.menu_url = menu_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
