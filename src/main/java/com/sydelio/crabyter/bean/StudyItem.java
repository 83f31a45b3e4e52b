/*
 * Gson-mapped record for one study as a JSON object supplies it: id and type, code and name,
 * dates, status, role flags, patient counts and a list of ImageSubCategory entries. Each field's
 * @SerializedName names the key that fills it, whatever the field is called. The accessors only
 * store or return values, with no conversion or checks.
 */
package com.sydelio.crabyter.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class StudyItem implements Serializable {

	/**
	 * Primitive int fields such as Id and the patient counts read 0 when the JSON omits them,
	 * which looks the same as a real zero.
	 */
	@SerializedName("Id")
	private int Id;
	@SerializedName("StudyType")
	private String StudyType;
	@SerializedName("StudyTypeDescription")
	private String StudyTypeDescription;
	@SerializedName("IntroductionUrl")
	private String IntroductionUrl;

	@SerializedName("StudyCode")
	private String StudyCode;
	@SerializedName("StudyName")
	private String StudyName;
	/**
	 * Dates stay as the strings received; nothing here parses or compares them, so a start after
	 * the end is not caught.
	 */
	@SerializedName("StartDate")
	private String StartDate;
	@SerializedName("EndDate")
	private String EndDate;
	/**
	 * IsForDemo, IsPI and IsSI are primitive booleans that default to false. The other Is-prefixed
	 * flags are Strings, so callers compare text for those.
	 */
	@SerializedName("IsForDemo")
	private boolean IsForDemo;
	/**
	 * The annotation value must match the JSON key letter for letter, or Gson leaves the field
	 * null.
	 */
	@SerializedName("IsMuiltiCenter")
	private String IsMuiltiCenter;
	@SerializedName("IsGroupExperiment")
	private String IsGroupExperiment;
	@SerializedName("IsLocked")
	private String IsLocked;
	@SerializedName("Status")
	private String Status;
	@SerializedName("StatusDescription")
	private String StatusDescription;
	@SerializedName("IsCrfPublished")
	private String IsCrfPublished;
	@SerializedName("IconUrl")
	private String IconUrl;
	/**
	 * The required, in-group and in-queue counts are separate ints; nothing here checks that one
	 * stays within another.
	 */
	@SerializedName("RequiredPatientCount")
	private int RequiredPatientCount;
	@SerializedName("UserRole")
	private String UserRole;
	@SerializedName("IsPI")
	private boolean IsPI;
	@SerializedName("IsSI")
	private boolean IsSI;
	@SerializedName("InGroupPatientCount")
	private int InGroupPatientCount;
	@SerializedName("InQueuePatientCount")
	private int InQueuePatientCount;
	/**
	 * The field shares its name with its element type, and Java tells them apart by context. An
	 * absent key leaves the list null, not empty, so iterating it without a null check would
	 * throw.
	 */
	@SerializedName("ImageSubCategory")
	private ArrayList<ImageSubCategory> ImageSubCategory;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getStudyType() {
		return StudyType;
	}

	public void setStudyType(String studyType) {
		StudyType = studyType;
	}

	public String getStudyTypeDescription() {
		return StudyTypeDescription;
	}

	public void setStudyTypeDescription(String studyTypeDescription) {
		StudyTypeDescription = studyTypeDescription;
	}

	public String getIntroductionUrl() {
		return IntroductionUrl;
	}

	public void setIntroductionUrl(String introductionUrl) {
		IntroductionUrl = introductionUrl;
	}

	public String getStudyCode() {
		return StudyCode;
	}

	public void setStudyCode(String studyCode) {
		StudyCode = studyCode;
	}

	public String getStudyName() {
		return StudyName;
	}

	public void setStudyName(String studyName) {
		StudyName = studyName;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public boolean isIsForDemo() {
		return IsForDemo;
	}

	public void setIsForDemo(boolean isForDemo) {
		this.IsForDemo = isForDemo;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public String getIsMuiltiCenter() {
		return IsMuiltiCenter;
	}

	public void setIsMuiltiCenter(String isMuiltiCenter) {
		IsMuiltiCenter = isMuiltiCenter;
	}

	public String getIsGroupExperiment() {
		return IsGroupExperiment;
	}

	public void setIsGroupExperiment(String isGroupExperiment) {
		IsGroupExperiment = isGroupExperiment;
	}

	public String getIsLocked() {
		return IsLocked;
	}

	public void setIsLocked(String isLocked) {
		IsLocked = isLocked;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getStatusDescription() {
		return StatusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		StatusDescription = statusDescription;
	}

	public String getIsCrfPublished() {
		return IsCrfPublished;
	}

	public void setIsCrfPublished(String isCrfPublished) {
		IsCrfPublished = isCrfPublished;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}

	public int getRequiredPatientCount() {
		return RequiredPatientCount;
	}

	public void setRequiredPatientCount(int requiredPatientCount) {
		RequiredPatientCount = requiredPatientCount;
	}

	public String getUserRole() {
		return UserRole;
	}

	public void setUserRole(String userRole) {
		UserRole = userRole;
	}

	public boolean isIsPI() {
		return IsPI;
	}

	public void setIsPI(boolean isPI) {
		IsPI = isPI;
	}

	public boolean isIsSI() {
		return IsSI;
	}

	public void setIsSI(boolean isSI) {
		IsSI = isSI;
	}

	public int getInGroupPatientCount() {
		return InGroupPatientCount;
	}

	public void setInGroupPatientCount(int inGroupPatientCount) {
		InGroupPatientCount = inGroupPatientCount;
	}

	public int getInQueuePatientCount() {
		return InQueuePatientCount;
	}

	public void setInQueuePatientCount(int inQueuePatientCount) {
		InQueuePatientCount = inQueuePatientCount;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes to it show up in this
	 * item.
	 */
	public ArrayList<ImageSubCategory> getImageSubCategory() {
		return ImageSubCategory;
	}

	/**
	 * Stores the given list reference as is; later changes to that list are seen through the
	 * getter.
	 */
	public void setImageSubCategory(ArrayList<ImageSubCategory> imageSubCategory) {
		ImageSubCategory = imageSubCategory;
	}

}
