/*
 * A serializable pair of user name and password.
 */
package com.sydelio.crabyter.bean;

import java.io.Serializable;

/**
 * The user name and password sent to Login.
 */
public class LoginInfo implements Serializable {

	/**
	 * A fixed id keeps serialized instances compatible across added fields.
	 */
	private static final long serialVersionUID = 1L;
	private String Username;
	private String Password;

	public String getUsername() {
		return Username;
	}

	public void setUsername(String username) {
		Username = username;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

}
