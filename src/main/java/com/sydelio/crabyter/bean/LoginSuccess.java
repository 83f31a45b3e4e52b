/*
 * Gson wrapper whose only field takes the all-lowercase JSON key resultvalue and holds the
 * LoginItem found there.
 */
package com.sydelio.crabyter.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginSuccess implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;

	@SerializedName("resultvalue")
	private LoginItem resultvalue;

	public LoginItem getResultvalue() {
		return resultvalue;
	}

	public void setResultvalue(LoginItem resultvalue) {
		this.resultvalue = resultvalue;
	}

}
