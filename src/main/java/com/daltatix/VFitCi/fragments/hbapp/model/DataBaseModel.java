/*
 * Holds one tracker answer as Strings. It can be built empty and filled setter by setter, or built
 * in one step through the six-argument constructor.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

/**
 * One stored tracker answer: the question, its type, the answer and the JSON it came with.
 */
public class DataBaseModel {

    private String jsonData;
    private String que_answer;
    private String que_type;
    private String ques;
    private String ques_id;
    /**
     * quesCount is text, so counting or sorting by it needs parsing first; as text, "10" sorts
     * before "9".
     */
    private String quesCount;
    private String seekPrgs;

    /**
     * Leaves every field null until setters fill it.
     */
    public DataBaseModel() {
    }

    /**
     * All six parameters are Strings, so passing them in a different order compiles without error
     * and stores the values in the wrong fields. seekPrgs is not a parameter and stays null here.
     */
    public DataBaseModel(String quesCount, String ques, String ques_id, String que_type, String que_answer, String jsonData) {
        this.quesCount = quesCount;
        this.ques = ques;
        this.ques_id = ques_id;
        this.que_type = que_type;
        this.que_answer = que_answer;
        this.jsonData = jsonData;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getQue_answer() {
        return que_answer;
    }

    public String getQue_type() {
        return que_type;
    }

    public String getQues() {
        return ques;
    }

    public String getQues_id() {
        return ques_id;
    }

    public String getQuesCount() {
        return quesCount;
    }

    public String getSeekPrgs() {
        return seekPrgs;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setQue_answer(String que_answer) {
        this.que_answer = que_answer;
    }

    public void setQue_type(String que_type) {
        this.que_type = que_type;
    }

    public void setQues(String ques) {
        this.ques = ques;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    public void setQuesCount(String quesCount) {
        this.quesCount = quesCount;
    }
}
