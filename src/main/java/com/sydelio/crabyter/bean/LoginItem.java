/*
 * A mutable, serializable record of the signed-in user; CommAppContext keeps one in a static field
 * through setLoginItem, so every screen reading it sees the same instance and any setter call here
 * changes what they all see. Unlike RegisterItem it carries no password or validation code, and it
 * adds CustomerCode.
 */
package com.sydelio.crabyter.bean;

import java.io.Serializable;

/**
 * The signed-in user's details, as getuserinfo returns them.
 */
public class LoginItem implements Serializable {

	/**
	 * A fixed id keeps serialized instances compatible across added fields.
	 */
	private static final long serialVersionUID = 1L;
	private String Username;
	private String RealName;
	private String Mobile;
	private String Email;
	private String HospitalName;
	private String DeptName;
	private String Title;
	private String Sex;
	private String CustomerCode;

	public String getUsername() {
		return Username;
	}

	public void setUsername(String username) {
		Username = username;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getHospitalName() {
		return HospitalName;
	}

	public void setHospitalName(String hospitalName) {
		HospitalName = hospitalName;
	}

	public String getDeptName() {
		return DeptName;
	}

	public void setDeptName(String deptName) {
		DeptName = deptName;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getCustomerCode() {
		return CustomerCode;
	}

	public void setCustomerCode(String customerCode) {
		CustomerCode = customerCode;
	}

}
