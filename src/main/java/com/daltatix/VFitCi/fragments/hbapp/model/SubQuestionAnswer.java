/*
 * Records a sub-question answer as five strings. It is built either empty and filled by setters,
 * or in one step by the five-argument constructor.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

public class SubQuestionAnswer {

    /**
     * sub_json_data is read and written only through getSubJsonData and setSubJsonData. It is held
     * as raw text that nothing here parses or validates.
     */
    String ques_id, subques_id, subque_type, subque_answer, sub_json_data;

    public SubQuestionAnswer() { }

    /**
     * The argument order matches the field order: ques_id, subques_id, subque_type, subque_answer,
     * sub_json_data.
     */
    public SubQuestionAnswer(String ques_id, String subques_id, String subque_type, String subque_answer, String sub_json_data) {
        this.ques_id = ques_id;
        this.subques_id = subques_id;
        this.subque_type = subque_type;
        this.subque_answer = subque_answer;
        this.sub_json_data = sub_json_data;
    }

    public String getQues_id() {
        return ques_id;
    }

    public String getSubJsonData() {
        return sub_json_data;
    }

    public String getSubque_answer() {
        return subque_answer;
    }

    public String getSubque_type() {
        return subque_type;
    }

    public String getSubques_id() {
        return subques_id;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    public void setSubJsonData(String sub_json_data) {
        this.sub_json_data = sub_json_data;
    }

    public void setSubque_answer(String subque_answer) {
        this.subque_answer = subque_answer;
    }

    public void setSubque_type(String subque_type) {
        this.subque_type = subque_type;
    }

    public void setSubques_id(String subques_id) {
        this.subques_id = subques_id;
    }
}
