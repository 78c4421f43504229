/*
 * Models one survey question as a node in a tree. Twenty-five string fields describe the question,
 * one list holds its selectable options as SelectModel objects, and another holds sub-questions as
 * further SurveyModel objects, so questions can nest to any depth. Both lists start empty, so a
 * freshly built model can be iterated or appended to without null checks. Every value is set
 * through setters after the empty constructor and read back unchanged; nothing here parses,
 * validates or orders the data.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

import java.util.ArrayList;

public class SurveyModel {

    /**
     * Initialised to an empty list, so getOptionsOfSelectModel returns a usable list unless
     * setOptionsOfSelectModel was given null.
     */
    ArrayList<SelectModel> options_of_select_model = new ArrayList<>();

    /**
     * Each entry is itself a SurveyModel with its own two lists, so code walking the questions
     * must recurse. Nothing here prevents a model from appearing inside its own subtree, so such a
     * walk relies on the data actually forming a tree.
     */
    ArrayList<SurveyModel> options_of_sub_question_model = new ArrayList<>();

    /**
     * Numeric-looking fields such as order, max_score, likert_min, likert_max and the
     * reasonable_limit bounds are strings. Comparisons on them are therefore textual unless the
     * caller parses them; for example, "10" sorts before "9" as text. Nothing checks that a min is
     * at most its max, and json_array is stored as raw text.
     */
    String id, my_survey_id, label, variable_name, section, order, question_type, question_type_id,
            question_count, scoring_rule, computation_rule, max_score, likert_min, likert_max,
            reasonable_limit_min, reasonable_limit_max, survey_question_type_id, icon, question_contain,
            question_srcurl, survey_question_formate, json_array, parent_id, mobile_vimeo, vimeo_id;

    /**
     * Leaves every string null and both lists empty.
     */
    public SurveyModel() {  }

    public String getComputation_rule() {
        return computation_rule;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getJsonArray() {
        return json_array;
    }

    public String getLabel() {
        return label;
    }

    public String getLikert_max() {
        return likert_max;
    }

    public String getLikert_min() {
        return likert_min;
    }

    public String getMax_score() {
        return max_score;
    }

    public String getMobile_vimeo() {
        return mobile_vimeo;
    }

    public String getMy_survey_id() {
        return my_survey_id;
    }

    /**
     * Returns the live list rather than a copy, so options added through it become part of this
     * model.
     */
    public ArrayList<SelectModel> getOptionsOfSelectModel() {
        return options_of_select_model;
    }

    public ArrayList<SurveyModel> getOptionsOfSubQuestionModel() {
        return options_of_sub_question_model;
    }

    public String getOrder() {
        return order;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getQuestion_contain() {
        return question_contain;
    }

    public String getQuestion_count() {
        return question_count;
    }

    public String getQuestion_srcurl() {
        return question_srcurl;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public String getQuestion_type_id() {
        return question_type_id;
    }

    public String getReasonable_limit_max() {
        return reasonable_limit_max;
    }

    public String getReasonable_limit_min() {
        return reasonable_limit_min;
    }

    public String getScoring_rule() {
        return scoring_rule;
    }

    public String getSection() {
        return section;
    }

    public String getSurvey_question_formate() {
        return survey_question_formate;
    }

    public String getSurvey_question_type_id() {
        return survey_question_type_id;
    }

    public String getVariable_name() {
        return variable_name;
    }

    public String getVimeo_id() {
        return vimeo_id;
    }

    public void setComputation_rule(String computation_rule) {
        this.computation_rule = computation_rule;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJsonArray(String json_array) {
        this.json_array = json_array;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLikert_max(String likert_max) {
        this.likert_max = likert_max;
    }

    public void setLikert_min(String likert_min) {
        this.likert_min = likert_min;
    }

    public void setMax_score(String max_score) {
        this.max_score = max_score;
    }

    public void setMobile_vimeo(String mobile_vimeo) {
        this.mobile_vimeo = mobile_vimeo;
    }

    public void setMy_survey_id(String my_survey_id) {
        this.my_survey_id = my_survey_id;
    }

    /**
     * Replaces the list reference outright, so the previous list is no longer held here. Passing
     * null makes getOptionsOfSelectModel return null.
     */
    public void setOptionsOfSelectModel(ArrayList<SelectModel> options_of_select_model) {
        this.options_of_select_model = options_of_select_model;
    }

    /**
     * Replaces the sub-question list reference. Passing null makes getOptionsOfSubQuestionModel
     * return null, which any recursion over the tree then receives.
     */
    public void setOptionsOfSubQuestionModel(ArrayList<SurveyModel> options_of_sub_question_model) {
        this.options_of_sub_question_model = options_of_sub_question_model;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setQuestion_contain(String question_contain) {
        this.question_contain = question_contain;
    }

    public void setQuestion_count(String question_count) {
        this.question_count = question_count;
    }

    public void setQuestion_srcurl(String question_srcurl) {
        this.question_srcurl = question_srcurl;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public void setQuestion_type_id(String question_type_id) {
        this.question_type_id = question_type_id;
    }

    public void setReasonable_limit_max(String reasonable_limit_max) {
        this.reasonable_limit_max = reasonable_limit_max;
    }

    public void setReasonable_limit_min(String reasonable_limit_min) {
        this.reasonable_limit_min = reasonable_limit_min;
    }

    public void setScoring_rule(String scoring_rule) {
        this.scoring_rule = scoring_rule;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setSurvey_question_formate(String survey_question_formate) {
        this.survey_question_formate = survey_question_formate;
    }

    public void setSurvey_question_type_id(String survey_question_type_id) {
        this.survey_question_type_id = survey_question_type_id;
    }

    public void setVariable_name(String variable_name) {
        this.variable_name = variable_name;
    }

    public void setVimeo_id(String vimeo_id) {
        this.vimeo_id = vimeo_id;
    }
}
