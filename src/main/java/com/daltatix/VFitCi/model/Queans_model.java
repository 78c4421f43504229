/*
 * Represents one question: its text and id, four answer slots each with text, id and score, the
 * selected answer and its id, plus type, order, shadow, variable-name strings and an int que. The
 * digit suffix ties a slot together, so ans2, ans2_id and score_2 all describe the same choice.
 * Values are only stored and returned, never checked against one another.
 */
package com.daltatix.VFitCi.model;

public class Queans_model {




	/**
	 * Every string starts empty, so an unused answer slot reads as "" rather than null. Scores are
	 * text, so any arithmetic needs parsing first. For example, score_1 "3" and score_2 "5" give 8
	 * only after Integer.parseInt on each; concatenating them gives "35".
	 */
	private String question = "", que_id = "", ans1 = "", ans2 = "", ans3 = "", ans4 = "", selected_ans = "",selected_ans_id="", score_1 = "", score_2 = "", score_3 = "",
			score_4 = "", ans1_id = "", ans2_id = "", ans3_id = "", ans4_id = "", que_type = "", que_oreder = "",
			que_back_shadow = "",variable_name="";
	/**
	 * The only numeric field; it starts at 0 and is independent of the string que_id.
	 */
	private int que = 0;

	
	public String getAns1() {
		return ans1;
	}
	public String getAns1_id() {
		return ans1_id;
	}
	public String getAns2() {
		return ans2;
	}
	public String getAns2_id() {
		return ans2_id;
	}
	public String getAns3() {
		return ans3;
	}
	public String getAns3_id() {
		return ans3_id;
	}
	public String getAns4() {
		return ans4;
	}
	public String getAns4_id() {
		return ans4_id;
	}

	public int getQue() {
		return que;
	}
	public String getQue_back_shadow() {
		return que_back_shadow;
	}
	public String getQue_id() {
		return que_id;
	}
	public String getQue_oreder() {
		return que_oreder;
	}
	public String getQue_type() {
		return que_type;
	}
	public String getQuestion() {
		return question;
	}
	public String getScore_1() {
		return score_1;
	}
	public String getScore_2() {
		return score_2;
	}
	public String getScore_3() {
		return score_3;
	}
	public String getScore_4() {
		return score_4;
	}
	/**
	 * selected_ans and selected_ans_id are set by separate setters. A caller changing one must
	 * also set the other, or they can name different answers.
	 */
	public String getSelected_ans() {
		return selected_ans;
	}

	public String getSelected_ans_id() {
		return selected_ans_id;
	}
	public String getVariable_name() {
		return variable_name;
	}
	public void setAns1(String ans1) {
		this.ans1 = ans1;
	}
	public void setAns1_id(String ans1_id) {
		this.ans1_id = ans1_id;
	}
	public void setAns2(String ans2) {
		this.ans2 = ans2;
	}
	public void setAns2_id(String ans2_id) {
		this.ans2_id = ans2_id;
	}
	public void setAns3(String ans3) {
		this.ans3 = ans3;
	}
	public void setAns3_id(String ans3_id) {
		this.ans3_id = ans3_id;
	}
	public void setAns4(String ans4) {
		this.ans4 = ans4;
	}
	public void setAns4_id(String ans4_id) {
		this.ans4_id = ans4_id;
	}

	public void setQue(int que) {
		this.que = que;
	}
	public void setQue_back_shadow(String que_back_shadow) {
		this.que_back_shadow = que_back_shadow;
	}
	public void setQue_id(String que_id) {
		this.que_id = que_id;
	}
	public void setQue_oreder(String que_oreder) {
		this.que_oreder = que_oreder;
	}
	public void setQue_type(String que_type) {
		this.que_type = que_type;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public void setScore_1(String score_1) {
		this.score_1 = score_1;
	}
	public void setScore_2(String score_2) {
		this.score_2 = score_2;
	}
	public void setScore_3(String score_3) {
		this.score_3 = score_3;
	}
	public void setScore_4(String score_4) {
		this.score_4 = score_4;
	}

	public void setSelected_ans(String selected_ans) {
		this.selected_ans = selected_ans;
	}

	public void setSelected_ans_id(String selected_ans_id) {
		this.selected_ans_id = selected_ans_id;
	}
	/**
	 * Stored as given; nothing links it to the answer slots or scores.
	 */
	public void setVariable_name(String variable_name) {
		this.variable_name = variable_name;
	}
	
	
	
	
	
}
