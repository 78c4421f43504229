/*
 * Describes one menu grid tile through String fields set and read by plain accessors: its title,
 * image, link and URL, a column and view type, an origin, and survey-related values. Nothing is
 * parsed or checked, so each getter returns exactly what was last set, or null.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

/**
 * One tile of a menu grid. Is_suevey keeps the server's spelling of is_survey.
 */
public class GridItems {

    /**
     * columnType and viewType are free text, so any layout choice based on them is a string
     * comparison made outside this class.
     */
    private String columnType;
    private String from_Where;
    private String hydrawalk_Id;
    private String image_name;
    /**
     * A String rather than a boolean, so any text, including null, can be stored, and a reader
     * must decide which values mean yes.
     */
    private String is_suevey;
    /**
     * link and menu_url are stored independently; setting one does not change the other.
     */
    private String link;
    private String menu_url;
    private String mobile_sort_description;
    private String sueveyDetails;
    private String surveyarticle_id;
    private String title;
    private String viewType;

    public String getColumnType() {
        return columnType;
    }

    public String getFrom_Where() {
        return from_Where;
    }

    public String getHydrawalk_Id() {
        return hydrawalk_Id;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getIs_suevey() {
        return is_suevey;
    }

    public String getLink() {
        return link;
    }

    public String getMenu_url() {
        return menu_url;
    }

    public String getMobile_sort_description() {
        return mobile_sort_description;
    }

    public String getSueveyDetails() {
        return sueveyDetails;
    }

    public String getSurveyarticle_id() {
        return surveyarticle_id;
    }

    public String getTitle() {
        return title;
    }

    public String getViewType() {
        return viewType;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public void setFrom_Where(String from_Where) {
        this.from_Where = from_Where;
    }

    public void setHydrawalk_Id(String hydrawalk_Id) {
        this.hydrawalk_Id = hydrawalk_Id;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public void setIs_suevey(String is_suevey) {
        this.is_suevey = is_suevey;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMenu_url(String menu_url) {
        this.menu_url = menu_url;
    }

    public void setMobile_sort_description(String mobile_sort_description) {
        this.mobile_sort_description = mobile_sort_description;
    }

    public void setSurveyarticle_id(String surveyarticle_id) {
        this.surveyarticle_id = surveyarticle_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
