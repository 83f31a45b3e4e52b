/*
 * Serializable description of one uploaded image: a status code, the original and uploaded file
 * names, category, sub-category, study id and patient code. Each value is set and read through
 * plain accessors.
 */
package com.sydelio.crabyter.bean;

import java.io.Serializable;

public class ImageUploadInfo implements Serializable {

	/**
	 * Held as an int, unlike the string fields, so an unset status reads as 0 rather than null.
	 */
	private int Status;
	private String OriginalFileName;
	private String Category;
	private String SubCategory;
	private String StudyId;
	private String PatientCode;
	private String UploadedFileName;

	public String getUploadedFileName() {
		return UploadedFileName;
	}

	public void setUploadedFileName(String uploadedFileName) {
		UploadedFileName = uploadedFileName;
	}

	public String getStudyId() {
		return StudyId;
	}

	public void setStudyId(String studyId) {
		StudyId = studyId;
	}

	public String getPatientCode() {
		return PatientCode;
	}

	public void setPatientCode(String patientCode) {
		PatientCode = patientCode;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getOriginalFileName() {
		return OriginalFileName;
	}

	public void setOriginalFileName(String originalFileName) {
		OriginalFileName = originalFileName;
	}

	public String getCategory() {
		return Category;
	}

	public void setCategory(String category) {
		Category = category;
	}

	public String getSubCategory() {
		return SubCategory;
	}

	public void setSubCategory(String subCategory) {
		SubCategory = subCategory;
	}

}
