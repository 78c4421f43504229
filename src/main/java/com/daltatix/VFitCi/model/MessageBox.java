/*
 * Holds one message record as thirteen strings: ids, sender and recipient fields, body, subject,
 * sending date, read field, thread id, user profile and site name. Each value passes through its
 * getter and setter unchanged, with no validation or conversion.
 */
package com.daltatix.VFitCi.model;

public class MessageBox {

	/**
	 * No field has an initializer, so every getter returns null until its setter runs. This
	 * differs from the other models here, whose fields start as "". Code that displays these
	 * values must handle null.
	 */
	private String message_id, sender,body, sending_date,  to_user, from_user, msg_type, read, thread_id, user_profile,user_id,subject,site_name;

	public String getBody() {
		return body;
	}

	public String getFrom_user() {
		return from_user;
	}

	public String getMessage_id() {
		return message_id;
	}

	public String getMsg_type() {
		return msg_type;
	}

	/**
	 * Returned as raw text, so a caller that treats it as a number or boolean has to parse it
	 * first.
	 */
	public String getRead() {
		return read;
	}



	public String getSender() {
		return sender;
	}

	/**
	 * Kept as a string, so sorting messages by date needs parsing outside this class.
	 */
	public String getSending_date() {
		return sending_date;
	}

	public String getSite_name() {
		return site_name;
	}

	public String getSubject() {
		return subject;
	}

	public String getThread_id() {
		return thread_id;
	}

	public String getTo_user() {
		return to_user;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_profile() {
		return user_profile;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setFrom_user(String from_user) {
		this.from_user = from_user;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setSending_date(String sending_date) {
		this.sending_date = sending_date;
	}

	public void setSite_name(String site_name) {
		this.site_name = site_name;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setThread_id(String thread_id) {
		this.thread_id = thread_id;
	}

	public void setTo_user(String to_user) {
		this.to_user = to_user;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_profile(String user_profile) {
		this.user_profile = user_profile;
	}
}
