/*
 * Carries one stored activity entry of a day as seven text properties: row and value ids, the
 * date, the activity name, and the entered, current and total values. Nothing is parsed or
 * checked. Every value is kept and returned exactly as set, and is null until set.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

/**
 * One stored activity entry of a day (ActivityStore table).
 */
public class HydroStoreModel {

    /**
     * Nothing here converts the date text, so any comparison must use the same format the filler
     * wrote.
     */
    private String data_Date;
    private String data_EnterValue;
    private String data_id;
    private String data_Name;
    private String data_TotalValue;
    private String data_Value;
    private String data_ValueId;

    public String getData_Date() {
        return data_Date;
    }

    public String getData_EnterValue() {
        return data_EnterValue;
    }

    public String getData_id() {
        return data_id;
    }

    public String getData_Name() {
        return data_Name;
    }

    public String getData_TotalValue() {
        return data_TotalValue;
    }

    public String getData_Value() {
        return data_Value;
    }

    public String getData_ValueId() {
        return data_ValueId;
    }

    public void setData_Date(String data_Date) {
        this.data_Date = data_Date;
    }

    public void setData_EnterValue(String data_EnterValue) {
        this.data_EnterValue = data_EnterValue;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public void setData_Name(String data_Name) {
        this.data_Name = data_Name;
    }

    public void setData_TotalValue(String data_TotalValue) {
        this.data_TotalValue = data_TotalValue;
    }

    public void setData_Value(String data_Value) {
        this.data_Value = data_Value;
    }

    public void setData_ValueId(String data_ValueId) {
        this.data_ValueId = data_ValueId;
    }
}
