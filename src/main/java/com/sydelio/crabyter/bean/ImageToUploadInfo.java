/*
 * Mirrors one row of the picture table: DatabaseHelper.pictures fills it column by column, and
 * pictureItems groups instances by subCategory into UploadPictureItem lists.
 */
package com.sydelio.crabyter.bean;

import java.io.Serializable;

/**
 * One picture waiting for upload, as the local database keeps it.
 */
public class ImageToUploadInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The file's path, which is the picture table's primary key and also the file that
	 * DeleteUploadPicture removes.
	 */
	private String path;
	private String filename;
	private String code;
	private String studyid;
	/**
	 * Read from the INTEGER category column; subCategory comes from the type column.
	 */
	private int category;
	private String subCategory;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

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

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

}
