/*
 * Binds a variable name and its value to a question id, set together through the three-argument
 * constructor or one at a time through the Lua_-prefixed accessors.
 */
package com.daltatix.VFitCi.model;

public class LuaModel {

	String questionId;
	String variable;
	String value;

	/**
	 * Leaves all three fields null until the setters run.
	 */
	public LuaModel() {

	}

	public LuaModel(String questionId, String variable, String value) {
		this.questionId = questionId;
		this.variable = variable;
		this.value = value;
	}

	public String getLua_QuestionID() {
		return questionId;
	}

	public String getLua_Value() {
		return value;
	}

	public String getLua_Variable() {
		return variable;
	}

	public void setLua_QuestionID(String questionId) {
		this.questionId = questionId;
	}

	public void setLua_Value(String value) {
		this.value = value;
	}

	public void setLua_Variable(String variable) {
		this.variable = variable;
	}

}
