/*
 * Holds three strings for a view entry, set through setters after default construction.
 * getView_ID, getView_MainID and getView_String return view_id, view_main_id and view_string
 * unchanged.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

public class ViewDataModel {

    String view_id, view_string, view_main_id;

    public String getView_ID() {
        return view_id;
    }

    public String getView_MainID() {
        return view_main_id;
    }

    public String getView_String() {
        return view_string;
    }

    public void setView_ID(String view_id) {
        this.view_id = view_id;
    }

    public void setView_MainID(String view_main_id) {
        this.view_main_id = view_main_id;
    }

    public void setView_String(String view_string) {
        this.view_string = view_string;
    }
}
