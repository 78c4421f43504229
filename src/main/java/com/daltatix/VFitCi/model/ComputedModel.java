/*
 * Holds one question id paired with one answer id; both stay null until their setters run.
 */
package com.daltatix.VFitCi.model;

public class ComputedModel {


	/**
	 * Package-private, so code in the same package can read or write it without the accessors.
	 */
	String answerId;
	String questionId;

	public String getAnswerid() {
		return answerId;
	}

	public String getQuestionid() {
		return questionId;
	}

	public void setAnswerid(String answerId) {
		this.answerId = answerId;
	}

	public void setQuestionid(String questionId) {
		this.questionId = questionId;
	}

}
