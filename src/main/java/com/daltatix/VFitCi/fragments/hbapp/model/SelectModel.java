/*
 * Represents one selectable option as eight strings filled through setters; SurveyModel keeps a
 * list of these. Getters return values unchanged, or null if never set.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

public class SelectModel {

    /**
     * score and real_value are strings, so any sum or comparison needs the caller to parse them
     * first, and a non-numeric value fails at that parse rather than here. condition is likewise
     * opaque text that this class never inspects.
     */
    String id, real_value, name, description, score, my_survey_id, survey_question_id, condition;

    public String getCondition() {
        return condition;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getMy_survey_id() {
        return my_survey_id;
    }

    public String getName() {
        return name;
    }

    public String getReal_value() {
        return real_value;
    }

    public String getScore() {
        return score;
    }

    public String getSurvey_question_id() {
        return survey_question_id;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMy_survey_id(String my_survey_id) {
        this.my_survey_id = my_survey_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReal_value(String real_value) {
        this.real_value = real_value;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSurvey_question_id(String survey_question_id) {
        this.survey_question_id = survey_question_id;
    }
}
