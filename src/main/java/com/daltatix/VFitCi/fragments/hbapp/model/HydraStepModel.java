/*
 * Holds one day's step sync values as Strings: a date, step counts, a done flag and two
 * identifiers. Setters fill it and getters return each value unchanged, with no parsing.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

/**
 * One day's step sync row of the HydraWalk step table.
 */
public class HydraStepModel {

    private String hydraSync_ChaleengeID;
    private String hydraSync_date;
    /**
     * The done flag is a String, so any text or null may be stored.
     */
    private String hydraSync_Done;
    /**
     * hydraSync_LastStep and hydraSync_Step are separate texts that nothing here computes from
     * each other; any arithmetic between them, such as 5200 minus 4800 giving 400, needs both
     * parsed first.
     */
    private String hydraSync_LastStep;
    private String hydraSync_OtherID;
    private String hydraSync_Step;

    public String getHydraSync_ChaleengeID() {
        return hydraSync_ChaleengeID;
    }

    public String getHydraSync_date() {
        return hydraSync_date;
    }

    public String getHydraSync_Done() {
        return hydraSync_Done;
    }

    public String getHydraSync_LastStep() {
        return hydraSync_LastStep;
    }

    public String getHydraSync_OtherID() {
        return hydraSync_OtherID;
    }

    public String getHydraSync_Step() {
        return hydraSync_Step;
    }

    public void setHydraSync_ChaleengeID(String hydraSync_ChaleengeID) {
        this.hydraSync_ChaleengeID = hydraSync_ChaleengeID;
    }

    public void setHydraSync_date(String hydraSync_date) {
        this.hydraSync_date = hydraSync_date;
    }

    public void setHydraSync_Done(String hydraSync_Done) {
        this.hydraSync_Done = hydraSync_Done;
    }

    public void setHydraSync_LastStep(String hydraSync_LastStep) {
        this.hydraSync_LastStep = hydraSync_LastStep;
    }

    public void setHydraSync_OtherID(String hydraSync_OtherID) {
        this.hydraSync_OtherID = hydraSync_OtherID;
    }

    public void setHydraSync_Step(String hydraSync_Step) {
        this.hydraSync_Step = hydraSync_Step;
    }
}
