/*
 * Serializable holder for two strings, Aecode and Aename_cn, which are read and written only
 * through plain getters and setters.
 */
package com.sydelio.crabyter.bean;

import java.io.Serializable;

public class AectcaeItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Aecode;
	private String Aename_cn;
	public String getAecode() {
		return Aecode;
	}
	public void setAecode(String aecode) {
		Aecode = aecode;
	}
	public String getAename_cn() {
		return Aename_cn;
	}
	public void setAename_cn(String aename_cn) {
		Aename_cn = aename_cn;
	}
}
