/*
 * Maps one JSON message object through Gson. Each @SerializedName gives the exact capitalised key,
 * such as Id, Subject or IsRead, that fills its field, and the accessors return the values
 * unchanged.
 */
package com.sydelio.crabyter.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DoctorMessageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("Id")
	private int id;
	@SerializedName("Body")
	private String Body;
	@SerializedName("PublishDateTime")
	private String PublishDateTime;
	@SerializedName("Subject")
	private String Subject;

	/**
	 * A primitive boolean, so a message whose JSON lacks IsRead reads as false, not null.
	 */
	@SerializedName("IsRead")
	private boolean IsRead;
	@SerializedName("ReadTime")
	private String ReadTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBody() {
		return Body;
	}

	public void setBody(String body) {
		Body = body;
	}

	public String getPublishDateTime() {
		return PublishDateTime;
	}

	public void setPublishDateTime(String publishDateTime) {
		PublishDateTime = publishDateTime;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public boolean isIsRead() {
		return IsRead;
	}

	public void setIsRead(boolean isRead) {
		IsRead = isRead;
	}

	/**
	 * Getter for ReadTime despite its is-prefix; it returns the string as received.
	 */
	public String isReadTime() {
		return ReadTime;
	}

	public void setReadTime(String readTime) {
		ReadTime = readTime;
	}

}
