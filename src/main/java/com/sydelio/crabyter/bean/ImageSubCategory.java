/*
 * Gson-mapped pair of a sub-category name and an integer Category; it is the element type of
 * StudyItem's image sub-category list.
 */
package com.sydelio.crabyter.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageSubCategory implements Serializable {

	@SerializedName("SubCategoryName")
	private String SubCategoryName;
	/**
	 * Public, so code may also read or write it directly, bypassing the accessors.
	 */
	@SerializedName("Category")
	public int Category;

	public String getSubCategoryName() {
		return SubCategoryName;
	}

	public void setSubCategoryName(String subCategoryName) {
		SubCategoryName = subCategoryName;
	}

	public int getCategory() {
		return Category;
	}

	public void setCategory(int category) {
		Category = category;
	}

}
