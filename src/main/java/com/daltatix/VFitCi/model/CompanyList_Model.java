/*
 * Holds a company's id and name. toString returns the name as stored, or null if setName was never
 * called.
 */
package com.daltatix.VFitCi.model;

/**
 * One company of the registration list. toString gives the name, which the list adapter shows.
 */
public class CompanyList_Model {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
