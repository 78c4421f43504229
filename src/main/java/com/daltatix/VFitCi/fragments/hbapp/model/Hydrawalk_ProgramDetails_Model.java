/*
 * Holds one exercise of a program as plain properties: its id and name, a picture and a video
 * reference, the set and rest settings kept as text, and three text lists for the steps and the
 * female and male commentaries. Each setter stores the value it receives and each getter returns
 * it unchanged. A reader therefore sees exactly what the filler set, including null for anything
 * that was never set.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

import java.util.ArrayList;

/**
 * One exercise inside a HydraWalk program, with its steps and the commentaries.
 */
public class Hydrawalk_ProgramDetails_Model {

    private String exercise_id;
    private String exerciseName;
    /**
     * The list object itself is stored and returned, not a copy, so changes made through a
     * getter's result also show in this model.
     */
    private ArrayList<String> female_commentariesList;
    private String image;
    private ArrayList<String> male_commentariesList;
    /**
     * Counts and durations stay text as received. Callers that compute with them must parse them
     * and handle an empty or non-numeric value.
     */
    private String rep_duration;
    private String reps_per_set;
    private String rest_before_next_exrcise;
    private String rest_between_set;
    private ArrayList<String> stepsList;
    private String total_sets;
    private String video;

    public String getExercise_id() {
        return exercise_id;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public ArrayList<String> getFemale_commentariesList() {
        return female_commentariesList;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<String> getMale_commentariesList() {
        return male_commentariesList;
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

    public ArrayList<String> getStepsList() {
        return stepsList;
    }

    public String getTotal_sets() {
        return total_sets;
    }

    public void setExercise_id(String exercise_id) {
        this.exercise_id = exercise_id;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
    }

    public void setFemale_commentariesList(ArrayList<String> female_commentariesList) {
        this.female_commentariesList = female_commentariesList;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMale_commentariesList(ArrayList<String> male_commentariesList) {
        this.male_commentariesList = male_commentariesList;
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

    /**
     * Passing null leaves the model without steps, and getStepsList then returns null, so code
     * that loops over it needs a null check.
     */
    public void setStepsList(ArrayList<String> stepsList) {
        this.stepsList = stepsList;
    }

    public void setTotal_sets(String total_sets) {
        this.total_sets = total_sets;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
