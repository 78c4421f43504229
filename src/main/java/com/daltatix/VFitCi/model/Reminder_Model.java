/*
 * Holds one reminder's id, name, date, time, repeat setting and display text, plus hour and minute
 * as separate strings. It is built whole with the eight-argument constructor or filled field by
 * field through setters. reminder_time and the hour/minute pair are stored independently, so
 * nothing keeps them consistent when one is changed.
 */
package com.daltatix.VFitCi.model;

public class Reminder_Model {


	/**
	 * All eight fields start empty, so an object from the no-argument constructor returns "" from
	 * every getter until set.
	 */
	private String reminder_id = "", reminder_name = "" , reminder_date="" , reminder_time= "" , reminder_repeat = "" , reminder_display= "",
	reminder_hour="",reminder_min="";

	public Reminder_Model() {
	}

	/**
	 * Arguments are assigned in parameter order with no checks. Swapped hour and minute, or a null
	 * for any argument, are stored exactly as given.
	 */
	public Reminder_Model(String reminder_id,String reminder_name,String reminder_date,String reminder_time ,
	                      String reminder_repeat,String reminder_display,String reminder_hour, String reminder_min) {
		this.reminder_id=reminder_id;
		this.reminder_name=reminder_name;
		this.reminder_date=reminder_date;
		this.reminder_time=reminder_time;
		this.reminder_repeat=reminder_repeat;
		this.reminder_display=reminder_display;
		this.reminder_hour=reminder_hour;
		this.reminder_min=reminder_min;
	}

	public String getReminder_date() {
		return reminder_date;
	}

	public String getReminder_display() {
		return reminder_display;
	}

	/**
	 * Hour and minute stay text, so building a time from them means parsing both.
	 */
	public String getReminder_hour() {
		return reminder_hour;
	}

	public String getReminder_id() {
		return reminder_id;
	}

	public String getReminder_min() {
		return reminder_min;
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

	public void setReminder_display(String reminder_display) {
		this.reminder_display = reminder_display;
	}

	public void setReminder_hour(String reminder_hour) {
		this.reminder_hour = reminder_hour;
	}

	public void setReminder_id(String reminder_id) {
		this.reminder_id = reminder_id;
	}

	public void setReminder_min(String reminder_min) {
		this.reminder_min = reminder_min;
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
