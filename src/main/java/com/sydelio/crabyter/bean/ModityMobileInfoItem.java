/*
 * Serializable holder for changing a mobile number. It carries an old number with its validation
 * code and a new number with its own code, as four independent strings.
 */
package com.sydelio.crabyter.bean;

import java.io.Serializable;

public class ModityMobileInfoItem implements Serializable {

	/**
	 * No check links these fields; each setter stores its value as given, even null.
	 */
	private String OldMobileNumber;
	private String OldValidationCode;
	private String NewMobileNumber;
	private String NewValidationCode;

	public String getOldMobileNumber() {
		return OldMobileNumber;
	}

	public void setOldMobileNumber(String oldMobileNumber) {
		OldMobileNumber = oldMobileNumber;
	}

	public String getOldValidationCode() {
		return OldValidationCode;
	}

	public void setOldValidationCode(String oldValidationCode) {
		OldValidationCode = oldValidationCode;
	}

	public String getNewMobileNumber() {
		return NewMobileNumber;
	}

	public void setNewMobileNumber(String newMobileNumber) {
		NewMobileNumber = newMobileNumber;
	}

	public String getNewValidationCode() {
		return NewValidationCode;
	}

	public void setNewValidationCode(String newValidationCode) {
		NewValidationCode = newValidationCode;
	}

}
