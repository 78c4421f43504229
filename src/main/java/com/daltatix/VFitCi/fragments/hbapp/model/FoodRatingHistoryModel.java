/*
 * Holds one rated meal's text values and two parallel lists of option names and values. The lists
 * start as empty ArrayLists, so a model built without calling their setters still returns lists
 * that can be iterated without null checks.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

import java.util.ArrayList;

/**
 * One rated meal of the food history. The option lists start empty.
 */
public class FoodRatingHistoryModel {

    private String appetite;
    private String energy;
    private String group;
    private String image;
    private String meal;
    /**
     * Nothing keeps optionNames and optionValues the same length, so a reader pairing them by
     * index must check both sizes.
     */
    private ArrayList<String> optionNames = new ArrayList<>();
    private ArrayList<String> optionValues = new ArrayList<>();
    private String rating;
    private String size;
    private String thoughts;
    private String time;
    private String value;

    public String getAppetite() {
        return appetite;
    }

    public String getEnergy() {
        return energy;
    }

    public String getGroup() {
        return group;
    }

    public String getImage() {
        return image;
    }

    public String getMeal() {
        return meal;
    }

    /**
     * Returns the stored list itself, so adding to the result changes this model. A later
     * setOptionNames call swaps in a different list, which earlier callers no longer see.
     */
    public ArrayList<String> getOptionNames() {
        return optionNames;
    }

    public ArrayList<String> getOptionValues() {
        return optionValues;
    }

    public String getRating() {
        return rating;
    }

    public String getSize() {
        return size;
    }

    public String getThoughts() {
        return thoughts;
    }

    public String getTime() {
        return time;
    }

    public void setAppetite(String appetite) {
        this.appetite = appetite;
    }

    public void setEnergy(String energy) {
        this.energy = energy;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMeal(String meal) {
        this.meal = meal;
    }

    /**
     * Stores the given reference without copying. Passing null replaces the empty default, and
     * getOptionNames then returns null.
     */
    public void setOptionNames(ArrayList<String> optionNames) {
        this.optionNames = optionNames;
    }

    public void setOptionValues(ArrayList<String> optionValues) {
        this.optionValues = optionValues;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setThoughts(String thoughts) {
        this.thoughts = thoughts;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
