/*
 * Holds one menu entry as plain strings. It is filled either all at once through the
 * eleven-argument constructor or field by field through the setters after the no-argument
 * constructor. Each getter returns its field as stored, with no parsing or defaults, so a field
 * left unset reads back as null.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

public class MenuModel {
    /**
     * These fields are package-private, so other classes in this package can read or write them
     * directly without the accessors. Colors, URLs and is_survey are kept as raw text, and any
     * parsing is left to the caller.
     */
    String id, name, image, link, total_msg, walking_challenge_id, walking_challenge_name,challenge_type,color, menu_url, menu_font_color, is_survey;
    public MenuModel() { }

    /**
     * The argument order differs from the field declaration order: walking_challenge_id and
     * walking_challenge_name come before total_msg here, so callers must pass them in this
     * sequence. challenge_type has no parameter and stays null until setChallenge_type is called.
     */
    public MenuModel(String id, String name, String image, String link, String walking_challenge_id, String walking_challenge_name, String total_msg, String color,  String menu_url, String menu_font_color, String is_survey) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.link = link;
        this.total_msg = total_msg;
        this.walking_challenge_id = walking_challenge_id;
        this.walking_challenge_name = walking_challenge_name;
        this.color = color;
        this.menu_url = menu_url;
        this.menu_font_color = menu_font_color;
        this.is_survey = is_survey;

    }


    /**
     * Returns null unless setChallenge_type was called, since neither constructor assigns
     * challenge_type.
     */
    public String getChallenge_type() {
        return challenge_type;
    }

    public String getColor() {
        return color;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getIs_survey() {
        return is_survey;
    }

    public String getLink() {
        return link;
    }

    public String getMenu_font_color() {
        return menu_font_color;
    }

    public String getMenu_url() {
        return menu_url;
    }

    public String getName() {
        return name;
    }

    public String getTotal_msg() {
        return total_msg;
    }

    public String getWalking_challenge_id() {
        return walking_challenge_id;
    }

    public String getWalking_challenge_name() {
        return walking_challenge_name;
    }

    public void setChallenge_type(String challenge_type) {
        this.challenge_type = challenge_type;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIs_survey(String is_survey) {
        this.is_survey = is_survey;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMenu_font_color(String menu_font_color) {
        this.menu_font_color = menu_font_color;
    }

    public void setMenu_url(String menu_url) {
        this.menu_url = menu_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotal_msg(String total_msg) {
        this.total_msg = total_msg;
    }

    public void setWalking_challenge_id(String walking_challenge_id) {
        this.walking_challenge_id = walking_challenge_id;
    }

    public void setWalking_challenge_name(String walking_challenge_name) {
        this.walking_challenge_name = walking_challenge_name;
    }
}
