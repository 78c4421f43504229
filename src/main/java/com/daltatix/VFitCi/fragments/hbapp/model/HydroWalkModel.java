/*
 * Carries one activity of a challenge as six text properties: its own id, the challenge parameter
 * id, its name, the selected value, the value and a total. Values are stored and returned as given
 * and are null until set. Any arithmetic on them needs parsing by the caller, who must also handle
 * empty or non-numeric text.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

/**
 * One activity of a challenge that can be turned into steps.
 */
public class HydroWalkModel {

    private String challenge_parameter_id;
    private String id;
    private String name;
    private String selectvalue;
    private String totalValue;
    private String value;

    public String getChallenge_parameter_id() {
        return challenge_parameter_id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSelectvalue() {
        return selectvalue;
    }

    public String getTotalValue() {
        return totalValue;
    }

    public String getValue() {
        return value;
    }

    public void setChallenge_parameter_id(String challenge_parameter_id) {
        this.challenge_parameter_id = challenge_parameter_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelectvalue(String selectvalue) {
        this.selectvalue = selectvalue;
    }

    public void setTotalValue(String totalValue) {
        this.totalValue = totalValue;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
