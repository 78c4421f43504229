/*
 * Stores a metric name with its created, value and color strings, each kept and returned as given
 * without parsing.
 */
package com.daltatix.VFitCi.model;

public class InventoryTracker_Model {


	/**
	 * All four start empty, so an unset field reads as "" rather than null.
	 */
	private String metrics_name="" , created=""  , value="" , color= "";

	public String getColor() {
		return color;
	}

	public String getCreated() {
		return created;
	}

	public String getMetrics_name() {
		return metrics_name;
	}

	public String getValue() {
		return value;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setMetrics_name(String metrics_name) {
		this.metrics_name = metrics_name;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
