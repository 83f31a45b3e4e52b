/*
 * Mirrors one row of the uploaded table, written by insertUploadEd and read back by QueryUploaded.
 */
package com.sydelio.crabyter.bean;

import java.io.Serializable;

/**
 * A patient whose pictures were uploaded: the code (name), study, date and state.
 */
public class UploadedInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the patient code; QueryAllUpload matches it against a code to count a patient's
	 * records.
	 */
	private String name;
	private String studyid;
	/**
	 * Stored as TEXT, so its format is whatever the caller puts in.
	 */
	private String date;
	private int state;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStudyid() {
		return studyid;
	}

	public void setStudyid(String studyid) {
		this.studyid = studyid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
