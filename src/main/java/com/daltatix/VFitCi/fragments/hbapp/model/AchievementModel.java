/*
 * Carries one achievement's type, icon and four numbered rule and text pairs from the code that
 * fills it through setters to the code that reads it through getters. Every field starts null and
 * holds whatever String was last set, with no parsing or checks.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

/**
 * One achievement row of the dashboard: its type, icon and four rules, each with a text.
 */
public class AchievementModel {

    private String icon;
    /**
     * rule1 goes with rule1text, and likewise for rules 2 to 4, but nothing ties a rule to its
     * text: setting one leaves the other unchanged.
     */
    private String rule1;
    private String rule1text;
    private String rule2;
    private String rule2text;
    private String rule3;
    private String rule3text;
    private String rule4;
    private String rule4text;
    /**
     * Null until setType is called; getType returns it exactly as set.
     */
    private String type;

    public String getIcon() {
        return icon;
    }

    public String getRule1() {
        return rule1;
    }

    public String getRule1text() {
        return rule1text;
    }

    public String getRule2() {
        return rule2;
    }

    public String getRule2text() {
        return rule2text;
    }

    public String getRule3() {
        return rule3;
    }

    public String getRule3text() {
        return rule3text;
    }

    public String getRule4() {
        return rule4;
    }

    public String getRule4text() {
        return rule4text;
    }

    public String getType() {
        return type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setRule1(String rule1) {
        this.rule1 = rule1;
    }

    public void setRule1text(String rule1text) {
        this.rule1text = rule1text;
    }

    public void setRule2(String rule2) {
        this.rule2 = rule2;
    }

    public void setRule2text(String rule2text) {
        this.rule2text = rule2text;
    }

    public void setRule3(String rule3) {
        this.rule3 = rule3;
    }

    public void setRule3text(String rule3text) {
        this.rule3text = rule3text;
    }

    public void setRule4(String rule4) {
        this.rule4 = rule4;
    }

    public void setRule4text(String rule4text) {
        this.rule4text = rule4text;
    }

    public void setType(String type) {
        this.type = type;
    }
}
