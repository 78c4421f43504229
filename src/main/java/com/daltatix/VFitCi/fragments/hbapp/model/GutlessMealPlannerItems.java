/*
 * Holds one meal item's name, description, image, preparation details and nutrition values, all as
 * Strings set and read through plain accessors. No value is parsed, so numbers such as calories or
 * protein reach the reader exactly as set.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

/**
 * One meal item of the Gutless Club planner, with its nutrition values as text.
 */
public class GutlessMealPlannerItems {

    /**
     * Every nutrition field below is text, so totals need parsing: "250" and "410" give 660 only
     * after Integer.parseInt, while joining them as Strings gives "250410".
     */
    private String calories;
    private String carbohydrates;
    private String created;
    private String description;
    private String dietary_fibre;
    /**
     * difficulty, duration and servings are text too, so a duration of "30" carries no unit, and
     * servings of "4" must be parsed before any arithmetic.
     */
    private String difficulty;
    private String duration;
    private String fat_saturated;
    private String fat_total;
    /**
     * id is held as a String, so items are matched by id with equals; comparing with == checks
     * identity and can fail for equal text.
     */
    private String id;
    private String image_name;
    private String name;
    /**
     * nutrition is separate from the individual values such as calories and sodium; setting it
     * does not fill or change them, nor the reverse.
     */
    private String nutrition;
    /**
     * optionName is kept apart from name; the two can differ, and neither is derived from the
     * other.
     */
    private String optionName;
    private String protein;
    private String servings;
    private String sodium;
    private String sugars;

    public String getCalories() {
        return calories;
    }

    public String getCarbohydrates() {
        return carbohydrates;
    }

    public String getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public String getDietary_fibre() {
        return dietary_fibre;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getDuration() {
        return duration;
    }

    public String getFat_saturated() {
        return fat_saturated;
    }

    public String getFat_total() {
        return fat_total;
    }

    public String getId() {
        return id;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getName() {
        return name;
    }

    public String getNutrition() {
        return nutrition;
    }

    public String getOptionName() {
        return optionName;
    }

    public String getProtein() {
        return protein;
    }

    public String getServings() {
        return servings;
    }

    public String getSodium() {
        return sodium;
    }

    public String getSugars() {
        return sugars;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public void setCarbohydrates(String carbohydrates) {
        this.carbohydrates = carbohydrates;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDietary_fibre(String dietary_fibre) {
        this.dietary_fibre = dietary_fibre;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFat_saturated(String fat_saturated) {
        this.fat_saturated = fat_saturated;
    }

    public void setFat_total(String fat_total) {
        this.fat_total = fat_total;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNutrition(String nutrition) {
        this.nutrition = nutrition;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public void setProtein(String protein) {
        this.protein = protein;
    }

    public void setServings(String servings) {
        this.servings = servings;
    }

    public void setSodium(String sodium) {
        this.sodium = sodium;
    }

    public void setSugars(String sugars) {
        this.sugars = sugars;
    }
}
