/*
 * Holds one exercise's descriptive text, media names, set and rest values, and three lists of body
 * parts, equipment and steps. Everything is set and read through plain accessors with no parsing
 * or checks. The list fields are null until their setters run, and the getters return the stored
 * lists themselves.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

import java.util.ArrayList;

/**
 * One exercise of a HydraWalk program, with its sets, body parts, equipment and steps.
 */
public class Hydrawalk_Exercise_Model {

    /**
     * Null until setBody_part_data is called, so a reader looping over getBody_part_data must
     * check for null first.
     */
    private ArrayList<String> body_part_data;
    private String category;
    private String created;
    /**
     * default_cal_burn is text as well, so using it in a sum or an estimate requires parsing it
     * first.
     */
    private String default_cal_burn;
    private String dificulty;
    /**
     * equipment_data and exercise_step_data follow the same rule: they are null until set, and
     * they are returned by reference, so changes made through the getter alter this model.
     */
    private ArrayList<String> equipment_data;
    /**
     * The step texts stay in the order of the stored list, and that list order is the only
     * ordering this class holds.
     */
    private ArrayList<String> exercise_step_data;
    /**
     * female_commentary and male_commentary are independent fields, so a reader choosing between
     * them must handle either being null.
     */
    private String female_commentary;
    private String id;
    /**
     * image1 and image2 are stored independently, and neither falls back to the other when null.
     */
    private String image1;
    private String image2;
    private String male_commentary;
    private String meta_tags;
    private String modified_date;
    private String name;
    private String overview;
    /**
     * rep_duration, reps_per_set, rest_between_set, rest_before_next_exrcise and total_sets are
     * text, so working out a total needs parsing; for example, total_sets "3" times reps_per_set
     * "12" gives 36 reps.
     */
    private String rep_duration;
    private String reps_per_set;
    private String rest_before_next_exrcise;
    private String rest_between_set;
    private String total_sets;
    private String video;

    public ArrayList<String> getBody_part_data() {
        return body_part_data;
    }

    public String getCategory() {
        return category;
    }

    public String getCreated() {
        return created;
    }

    public String getDefault_cal_burn() {
        return default_cal_burn;
    }

    public String getDificulty() {
        return dificulty;
    }

    public ArrayList<String> getEquipment_data() {
        return equipment_data;
    }

    public ArrayList<String> getExercise_step_data() {
        return exercise_step_data;
    }

    public String getFemale_commentary() {
        return female_commentary;
    }

    public String getId() {
        return id;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getMale_commentary() {
        return male_commentary;
    }

    public String getMeta_tags() {
        return meta_tags;
    }

    public String getModified_date() {
        return modified_date;
    }

    public String getName() {
        return name;
    }

    public String getOverview() {
        return overview;
    }

    public String getRep_duration() {
        return rep_duration;
    }

    public String getReps_per_set() {
        return reps_per_set;
    }

    public String getRest_before_next_exrcise() {
        return rest_before_next_exrcise;
    }

    public String getRest_between_set() {
        return rest_between_set;
    }

    public String getTotal_sets() {
        return total_sets;
    }

    public String getVideo() {
        return video;
    }

    /**
     * Stores the given list reference without copying, so later changes the caller makes to that
     * list appear here too.
     */
    public void setBody_part_data(ArrayList<String> body_part_data) {
        this.body_part_data = body_part_data;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDefault_cal_burn(String default_cal_burn) {
        this.default_cal_burn = default_cal_burn;
    }

    public void setDificulty(String dificulty) {
        this.dificulty = dificulty;
    }

    public void setEquipment_data(ArrayList<String> equipment_data) {
        this.equipment_data = equipment_data;
    }

    public void setExercise_step_data(ArrayList<String> exercise_step_data) {
        this.exercise_step_data = exercise_step_data;
    }

    public void setFemale_commentary(String female_commentary) {
        this.female_commentary = female_commentary;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public void setMale_commentary(String male_commentary) {
        this.male_commentary = male_commentary;
    }

    public void setMeta_tags(String meta_tags) {
        this.meta_tags = meta_tags;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setRep_duration(String rep_duration) {
        this.rep_duration = rep_duration;
    }

    public void setReps_per_set(String reps_per_set) {
        this.reps_per_set = reps_per_set;
    }

    public void setRest_before_next_exrcise(String rest_before_next_exrcise) {
        this.rest_before_next_exrcise = rest_before_next_exrcise;
    }

    public void setRest_between_set(String rest_between_set) {
        this.rest_between_set = rest_between_set;
    }

    public void setTotal_sets(String total_sets) {
        this.total_sets = total_sets;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
