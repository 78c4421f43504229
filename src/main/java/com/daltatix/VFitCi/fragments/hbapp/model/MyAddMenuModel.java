/*
 * Carries one added menu item as seven strings. It is built with the implicit no-argument
 * constructor and filled through setters, and each getter returns its field unchanged, or null if
 * it was never set.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

public class MyAddMenuModel {

    /**
     * The camel-case accessors map onto these snake-case fields; for example, getItemMealId reads
     * item_meal_id. item_count and item_calories stay text, so any arithmetic on them needs the
     * caller to parse them first.
     */
    String item_name, item_option, item_id, item_count, item_calories, item_meal_id, item_option_id;

    public String getItemCalories() {
        return item_calories;
    }

    public String getItemCount() {
        return item_count;
    }

    public String getItemId() {
        return item_id;
    }

    public String getItemMealId() {
        return item_meal_id;
    }

    public String getItemName() {
        return item_name;
    }

    public String getItemOption() {
        return item_option;
    }

    public String getItemOptionId() {
        return item_option_id;
    }

    public void setItemCalories(String item_calories) {
        this.item_calories = item_calories;
    }

    public void setItemCount(String item_count) {
        this.item_count = item_count;
    }

    public void setItemId(String item_id) {
        this.item_id = item_id;
    }

    public void setItemMealId(String item_meal_id) {
        this.item_meal_id = item_meal_id;
    }

    public void setItemName(String item_name) {
        this.item_name = item_name;
    }

    public void setItemOption(String item_option) {
        this.item_option = item_option;
    }

    public void setItemOptionId(String item_option_id) {
        this.item_option_id = item_option_id;
    }
}
