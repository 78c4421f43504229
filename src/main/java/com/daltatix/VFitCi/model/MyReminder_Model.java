/*
 * Stores a reminder's id, name, date, time and repeat setting as five strings with matching
 * getters and setters. It lacks the display, hour and minute fields and the constructors that
 * Reminder_Model has.
 */
package com.daltatix.VFitCi.model;

public class MyReminder_Model {
	/**
	 * All five start empty; date and time are plain text, so nothing here checks their format or
	 * combines them.
	 */
	private String reminder_id = "", reminder_name = "" , reminder_date="" , reminder_time= "" , reminder_repeat = "" ;

	
	public String getReminder_date() {
		return reminder_date;
	}
	public String getReminder_id() {
		return reminder_id;
	}
	public String getReminder_name() {
		return reminder_name;
	}
	public String getReminder_repeat() {
		return reminder_repeat;
	}

	public String getReminder_time() {
		return reminder_time;
	}

	public void setReminder_date(String reminder_date) {
		this.reminder_date = reminder_date;
	}
	public void setReminder_id(String reminder_id) {
		this.reminder_id = reminder_id;
	}
	public void setReminder_name(String reminder_name) {
		this.reminder_name = reminder_name;
	}
	public void setReminder_repeat(String reminder_repeat) {
		this.reminder_repeat = reminder_repeat;
	}
	public void setReminder_time(String reminder_time) {
		this.reminder_time = reminder_time;
	}

}
