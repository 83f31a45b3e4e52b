/*
 * Describes one captured picture before it is stored: DatabaseHelper.insertUpload takes a map from
 * file path to PictureItem and writes filename, category and type into the picture row.
 */
package com.sydelio.crabyter.bean;

import java.io.Serializable;

/**
 * A photographed picture: its file name, subcategory (type) and category.
 */
public class PictureItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String filename;
	/**
	 * Written to the picture table's type column, which later groups pictures into
	 * UploadPictureItem entries.
	 */
	private String type;
	private int category;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

}
