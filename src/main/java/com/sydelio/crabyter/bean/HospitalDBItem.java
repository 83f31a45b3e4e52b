/*
 * Holds one hospital name parsed from the dictionary asset; DatabaseHelper.onCreate copies each
 * into the hospital table.
 */
package com.sydelio.crabyter.bean;

import java.io.Serializable;

/**
 * One hospital of the local dictionary.
 */
public class HospitalDBItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
