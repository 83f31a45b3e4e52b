/*
 * Serializable pair of a mobile number and its validation code, both plain strings without Gson
 * annotations, set and read only through accessors.
 */
package com.sydelio.crabyter.bean;

import java.io.Serializable;

public class MobileCodePairItem implements Serializable {

	private String MobileNumber;
	private String ValidationCode;

	public String getMobileNumber() {
		return MobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		MobileNumber = mobileNumber;
	}

	public String getValidationCode() {
		return ValidationCode;
	}

	public void setValidationCode(String validationCode) {
		ValidationCode = validationCode;
	}

}
