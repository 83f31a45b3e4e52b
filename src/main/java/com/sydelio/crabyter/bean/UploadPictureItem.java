/*
 * Groups the pictures of one patient, study, upload state and type; DatabaseHelper.pictureItems
 * builds one per distinct type column value and appends each matching picture to pathList.
 */
package com.sydelio.crabyter.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A patient's pictures of one type (subcategory); it travels in an Intent.
 */
public class UploadPictureItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String code;
	private String studyid;
	/**
	 * A String, though the picture table stores category as INTEGER; pictureItems converts it with
	 * String.valueOf, taking the value from the group's first picture.
	 */
	private String category;
	private String pathtype;
	/**
	 * Holds the pictures in picture-table rowid order, the order in which they were stored.
	 */
	private ArrayList<ImageToUploadInfo> pathList;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStudyid() {
		return studyid;
	}

	public void setStudyid(String studyid) {
		this.studyid = studyid;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPathtype() {
		return pathtype;
	}

	public void setPathtype(String pathtype) {
		this.pathtype = pathtype;
	}

	public ArrayList<ImageToUploadInfo> getPathList() {
		return pathList;
	}

	public void setPathList(ArrayList<ImageToUploadInfo> pathList) {
		this.pathList = pathList;
	}

}
