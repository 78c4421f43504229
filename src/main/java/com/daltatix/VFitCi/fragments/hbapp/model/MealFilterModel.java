/*
 * Holds one meal search filter as three text values, stored and returned unchanged.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

/**
 * One filter rule of the meal search: the field (Calories holds its label), the operator or level (Fitlerby) and the number.
 */
public class MealFilterModel {

    private String calories;
    /**
     * The number stays text, and an empty or non-numeric entry is kept as it is, so whoever builds
     * the search from it must check it.
     */
    private String enterNumber;
    private String fitlerby;

    public String getCalories() {
        return calories;
    }

    public String getEnterNumber() {
        return enterNumber;
    }

    public String getFitlerby() {
        return fitlerby;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public void setEnterNumber(String enterNumber) {
        this.enterNumber = enterNumber;
    }

    public void setFitlerby(String fitlerby) {
        this.fitlerby = fitlerby;
    }
}
