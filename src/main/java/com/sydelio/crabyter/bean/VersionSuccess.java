/*
 * Gson wrapper that reads the JSON key resultValue, with a capital V, into one VersionItem; a
 * missing key leaves it null.
 */
package com.sydelio.crabyter.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionSuccess implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	@SerializedName("resultValue")
	private VersionItem versionItem;

	public VersionItem getVersionItem() {
		return versionItem;
	}

	public void setVersionItem(VersionItem versionItem) {
		this.versionItem = versionItem;
	}

}
